// Stand-in for Bigo Ads SDK class VideoController: controls a native ad's video (mute).
package sg.bigo.ads.api;

public class VideoController {
    private boolean muted;

    public boolean isMuted() { return muted; }

    /**
     * Only stores the flag here; in the SDK muting also silences the playing video.
     */
    public void mute(boolean mute) { this.muted = mute; }
}
