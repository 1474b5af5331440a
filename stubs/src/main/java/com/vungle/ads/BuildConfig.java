// Stand-in for Vungle (Liftoff Monetize) SDK class BuildConfig: the SDK version.
package com.vungle.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.4.0";

    private BuildConfig() {}
}
