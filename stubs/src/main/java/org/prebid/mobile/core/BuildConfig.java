// Stand-in for Prebid Mobile SDK class BuildConfig: the SDK version.
package org.prebid.mobile.core;

public final class BuildConfig {
    public static final String VERSION = "2.2.3";

    private BuildConfig() {}
}
