// Stand-in for Yandex Mobile Ads SDK class InterstitialAd: an interstitial of an ad unit, loaded at once with its markup.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdInfo;

public class InterstitialAd {
    private final AdInfo info;
    private final String markup;
    private InterstitialAdEventListener adEventListener;

    public InterstitialAd(String adUnitId, String markup) {
        this.info = new AdInfo(adUnitId);
        this.markup = markup;
    }

    /**
     * Yandex loads interstitials asynchronously through InterstitialAdLoader; this reports success
     * at once and never failure.
     */
    public static void load(String adUnitId, String markup, InterstitialAdLoadListener listener) {
        listener.onAdLoaded(new InterstitialAd(adUnitId, markup));
    }

    public AdInfo getInfo() { return info; }

    public void setAdEventListener(InterstitialAdEventListener listener) { this.adEventListener = listener; }

    public void show(Activity activity) {
        if (adEventListener == null) return;
        adEventListener.onAdShown();
        adEventListener.onAdImpression(() -> "{}");
    }
}
