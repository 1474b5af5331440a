// Stand-in for Prebid Mobile SDK class InterstitialController: shows a loaded interstitial through its InterstitialView.
package org.prebid.mobile.rendering.bidding.display;

import android.content.Context;

import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;

public class InterstitialController implements PrebidMobileInterstitialControllerInterface {
    private final InterstitialView bidInterstitialView;

    public InterstitialController(Context context) {
        this.bidInterstitialView = new InterstitialView(context, new InterstitialVideo(context));
    }

    @Override
    public void show() { bidInterstitialView.getInterstitialVideo().show(); }
}
