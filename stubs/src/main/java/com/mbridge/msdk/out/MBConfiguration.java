// Stand-in for Mintegral SDK class MBConfiguration: the SDK version.
package com.mbridge.msdk.out;

public final class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.8.11";

    private MBConfiguration() {}
}
