// Stand-in for Vungle SDK class BannerAd: a banner ad and its view; the view is ready once the ad plays.
package com.vungle.ads;

import android.content.Context;

public class BannerAd extends BaseAd {
    private final Context context;
    private BannerView bannerView;

    public BannerAd(Context context, String placementId) {
        super(placementId);
        this.context = context;
    }

    public BannerView getBannerView() {
        if (bannerView == null && canPlayAd()) {
            bannerView = new BannerView(context);
            play();
        }
        return bannerView;
    }
}
