// Stand-in for Pangle SDK class BuildConfig: the SDK version.
package com.bytedance.sdk.openadsdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.2.0.5";

    private BuildConfig() {}
}
