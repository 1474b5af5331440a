// Stand-in for ironSource SDK class IronSourceUtils: the SDK version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    private IronSourceUtils() {}

    /**
     * A fixed string here; ironSource returns the version of the SDK linked in.
     */
    public static String getSDKVersion() { return "8.0.0"; }
}
