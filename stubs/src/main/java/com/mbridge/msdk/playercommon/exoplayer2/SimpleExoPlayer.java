// Stand-in for Mintegral SDK's bundled ExoPlayer class SimpleExoPlayer: plays a video ad, with its volume and duration.
package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final long duration;
    private float volume = 1f;
    private boolean playing;

    public SimpleExoPlayer(long duration) { this.duration = duration; }

    @Override
    public void addListener(EventListener listener) { listeners.add(listener); }

    public boolean isPlaying() { return playing; }

    public float getVolume() { return volume; }

    public void setVolume(float volume) { this.volume = volume; }

    public long getDuration() { return duration; }

    /** Starts playing: the listeners are told the player is ready. */
    public void play() {
        playing = true;
        // Listeners hear STATE_READY at once, with no media prepared; ExoPlayer reaches that state
        // only after preparing its media.
        for (EventListener listener : listeners) listener.onPlayerStateChanged(true, STATE_READY);
    }
}
