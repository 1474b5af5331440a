// Stand-in for Unity LevelPlay SDK class LevelPlayInterstitialAd: an interstitial that can be loaded and shown.
package com.unity3d.mediation.interstitial;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    /** What the network that won keeps of this ad (its bid data or its own ad). */
    private Object served;
    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener;
    private LevelPlayAdInfo adInfo;

    public LevelPlayInterstitialAd(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setListener(LevelPlayInterstitialAdListener listener) { this.listener = listener; }

    /** Loads at once: the listener is told of the load. */
    public void loadAd() {
        // Fixed ad info and onAdLoaded at once, never onAdLoadFailed; LevelPlay loads through its
        // networks asynchronously.
        adInfo = new LevelPlayAdInfo("1", adUnitId, "ironSource", "ironSource", "0");
        if (listener != null) listener.onAdLoaded(adInfo);
    }

    /** Loads at once the ad that a network served: the listener is told of the load. */
    public void loadAd(LevelPlayAdInfo adInfo, Object served) {
        this.adInfo = adInfo;
        this.served = served;
        if (listener != null) listener.onAdLoaded(adInfo);
    }

    public boolean isAdReady() { return adInfo != null; }

    public void showAd(Activity activity) {
        if (listener != null && adInfo != null) listener.onAdDisplayed(adInfo);
    }
}
