// Stand-in for Unity Ads SDK class BuildConfig: the SDK version.
package com.unity3d.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "4.12.0";

    private BuildConfig() {}
}
