// Stand-in for AppLovin's AppLovinPrivacySettings (MAX ad service): keeps the consent and do-not-sell choices.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Held in memory only and never read back; AppLovin persists these choices.
     */
    private static boolean hasUserConsent;
    private static boolean doNotSell;

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
