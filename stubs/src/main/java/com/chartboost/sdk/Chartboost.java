// Stand-in for Chartboost SDK class Chartboost: the SDK version.
package com.chartboost.sdk;

public final class Chartboost {
    private Chartboost() {}

    /**
     * Fixed string here; the Chartboost SDK reports its own build's version.
     */
    public static String getSDKVersion() { return "9.7.0"; }
}
