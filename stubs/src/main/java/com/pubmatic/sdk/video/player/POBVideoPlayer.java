// Stand-in for PubMatic OpenWrap SDK interface POBVideoPlayer: a video player and its states.
package com.pubmatic.sdk.video.player;

public interface POBVideoPlayer {
    enum VideoPlayerState {
        UNKNOWN,
        LOADED,
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETE
    }

    VideoPlayerState getPlayerState();
}
