// Stand-in for Bigo Ads SDK class MediaView: the view that plays a native ad's media, with its video controller.
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private final VideoController videoController;

    public MediaView(Context context, VideoController videoController) {
        super(context);
        this.videoController = videoController;
    }

    public VideoController getVideoController() { return videoController; }
}
