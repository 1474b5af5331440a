// Stand-in for Nimbus SDK class BuildConfig: the SDK version.
package com.adsbynimbus.core;

public final class BuildConfig {
    public static final String VERSION_NAME = "2.26.0";

    private BuildConfig() {}
}
