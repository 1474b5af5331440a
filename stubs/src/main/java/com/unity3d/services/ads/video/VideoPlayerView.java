// Stand-in for Unity Ads SDK class VideoPlayerView: the view that plays a video ad, with its volume and duration.
package com.unity3d.services.ads.video;

import android.content.Context;
import android.view.View;

public class VideoPlayerView extends View {
    private float volume = 1f;
    private long duration;

    public VideoPlayerView(Context context) { super(context); }

    public float getVolume() { return volume; }

    public void setVolume(float volume) { this.volume = volume; }

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }
}
