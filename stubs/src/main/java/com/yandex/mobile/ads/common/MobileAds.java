// Stand-in for Yandex Mobile Ads SDK class MobileAds: the SDK version.
package com.yandex.mobile.ads.common;

public final class MobileAds {
    private MobileAds() {}

    public static String getLibraryVersion() { return "7.8.0"; }
}
