// Stand-in for Moloco SDK class BuildConfig: the SDK version.
package com.moloco.sdk;

public final class BuildConfig {
    public static final String SDK_VERSION_NAME = "3.8.0";

    private BuildConfig() {}
}
