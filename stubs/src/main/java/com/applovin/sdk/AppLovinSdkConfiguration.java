// Stand-in for AppLovin's AppLovinSdkConfiguration (MAX ad service): the device's country and consent geography.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        // Always OTHER, where AppLovin reports the user's region, GDPR included.
        return ConsentFlowUserGeography.OTHER;
    }
}
