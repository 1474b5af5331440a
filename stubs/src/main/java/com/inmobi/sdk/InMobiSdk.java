// Stand-in for InMobi SDK class InMobiSdk: the SDK version.
package com.inmobi.sdk;

public final class InMobiSdk {
    private InMobiSdk() {}

    /**
     * A fixed string here; InMobi returns the version of the SDK linked in.
     */
    public static String getVersion() { return "10.7.0"; }
}
