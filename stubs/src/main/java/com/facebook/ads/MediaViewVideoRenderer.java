// Stand-in for Meta Audience Network SDK class MediaViewVideoRenderer: plays a native ad's video, with its volume and duration.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaViewVideoRenderer extends FrameLayout {
    private float volume = 1f;
    private int duration;

    public MediaViewVideoRenderer(Context context) { super(context); }

    public float getVolume() { return volume; }

    public void setVolume(float volume) { this.volume = volume; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }
}
