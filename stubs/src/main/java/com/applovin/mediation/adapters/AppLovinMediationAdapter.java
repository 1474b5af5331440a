// Stand-in for AppLovin MAX's AppLovinMediationAdapter (AppLovin's own network adapter; only its type is used).
package com.applovin.mediation.adapters;

public class AppLovinMediationAdapter extends MediationAdapterBase {
}
