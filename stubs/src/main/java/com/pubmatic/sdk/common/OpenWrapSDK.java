// Stand-in for PubMatic OpenWrap SDK class OpenWrapSDK: the SDK version.
package com.pubmatic.sdk.common;

public final class OpenWrapSDK {
    private OpenWrapSDK() {}

    public static String getVersion() { return "4.3.0"; }
}
