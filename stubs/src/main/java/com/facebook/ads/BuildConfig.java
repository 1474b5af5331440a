// Stand-in for Meta Audience Network SDK class BuildConfig: the SDK version.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.17.0";

    private BuildConfig() {}
}
