// Stand-in for Prebid Mobile SDK class InterstitialView: renders an interstitial, with its video dialog.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;

public class InterstitialView extends FrameLayout {
    private final InterstitialVideo interstitialVideo;

    public InterstitialView(Context context, InterstitialVideo interstitialVideo) {
        super(context);
        this.interstitialVideo = interstitialVideo;
    }

    public InterstitialVideo getInterstitialVideo() { return interstitialVideo; }
}
