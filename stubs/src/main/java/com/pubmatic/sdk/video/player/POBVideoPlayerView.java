// Stand-in for PubMatic OpenWrap SDK class POBVideoPlayerView: plays a video ad, with its state, mute and duration.
package com.pubmatic.sdk.video.player;

import android.content.Context;
import android.widget.FrameLayout;

public class POBVideoPlayerView extends FrameLayout implements POBVideoPlayer {
    /** The player's events. */
    public interface POBVideoPlayerListener {
        void onReadyToPlay(POBVideoPlayerView player);

        void onFailure(int code, String message);

        void onClick();

        void onMute(boolean muted);

        void onStart();

        void onPause();

        void onResume();

        void onCompletion();

        void onBufferUpdate(int percent);

        void onProgressUpdate(int progress);
    }

    private final long mediaDuration;
    private VideoPlayerState playerState = VideoPlayerState.UNKNOWN;
    private POBVideoPlayerListener listener;
    private boolean mute;

    public POBVideoPlayerView(Context context, long mediaDuration) {
        super(context);
        this.mediaDuration = mediaDuration;
    }

    public void setListener(POBVideoPlayerListener listener) { this.listener = listener; }

    @Override
    public VideoPlayerState getPlayerState() { return playerState; }

    public long getMediaDuration() { return mediaDuration; }

    public boolean isMute() { return mute; }

    public void mute() {
        mute = true;
        if (listener != null) listener.onMute(true);
    }

    public void play() {
        playerState = VideoPlayerState.PLAYING;
        if (listener != null) listener.onStart();
    }

    public void stop() { playerState = VideoPlayerState.STOPPED; }
}
