// Stand-in for AppLovin MAX's MaxInterstitialAd: loading and showing run through MaxFullscreenAdImpl, which answers
// the registered listeners.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * This stub ignores the activity passed to the constructor, whereas AppLovin's MaxInterstitialAd
 * constructor uses it to get its SDK instance.
 */
public class MaxInterstitialAd {
    private final MaxFullscreenAdImpl impl;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        impl = new MaxFullscreenAdImpl(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public String getAdUnitId() {
        return impl.getAdUnitId();
    }

    public void setListener(MaxAdListener listener) {
        impl.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        impl.setRevenueListener(listener);
    }

    public void loadAd() {
        impl.loadAd();
    }

    public boolean isReady() {
        return impl.isReady();
    }

    public void showAd(Activity activity) {
        impl.showAd(activity);
    }

    public void destroy() {
        impl.destroy();
    }
}
