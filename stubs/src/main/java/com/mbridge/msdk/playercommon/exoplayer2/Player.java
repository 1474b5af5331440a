// Stand-in for Mintegral SDK's bundled ExoPlayer interface Player: the ready state and the state listener.
package com.mbridge.msdk.playercommon.exoplayer2;

public interface Player {
    int STATE_READY = 3;

    /** Told when the player's state changes. */
    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    /** An EventListener that ignores every event. */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
    }

    void addListener(EventListener listener);
}
