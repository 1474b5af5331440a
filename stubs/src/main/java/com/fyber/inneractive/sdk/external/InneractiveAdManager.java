// Stand-in for DT Exchange (Inneractive) SDK class InneractiveAdManager: the SDK version and the video mute setting.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    private static boolean muteVideo;

    private InneractiveAdManager() {}

    /**
     * Fixed here; the SDK reports its own version.
     */
    public static String getVersion() { return "8.3.0"; }

    public static void setMuteVideo(boolean mute) { muteVideo = mute; }

    public static boolean isMuteVideo() { return muteVideo; }
}
