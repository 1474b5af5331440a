// Stand-in for Google Mobile Ads SDK class MobileAds: the SDK version and the app-wide volume settings.
package com.google.android.gms.ads;

public class MobileAds {
    private static float appVolume = 1f;
    private static boolean appMuted;

    private MobileAds() {}

    /**
     * Always 23.0.0 here; the SDK reports its own version.
     */
    public static VersionInfo getVersion() { return new VersionInfo(23, 0, 0); }

    public static void setAppVolume(float volume) { appVolume = volume; }

    public static void setAppMuted(boolean muted) { appMuted = muted; }

    public static float getAppVolume() { return appVolume; }

    public static boolean isAppMuted() { return appMuted; }
}
