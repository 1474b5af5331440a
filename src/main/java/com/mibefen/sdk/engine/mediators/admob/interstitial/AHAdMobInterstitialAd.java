/*
 * Holds at most one InterstitialAd, which is null until setInterstitialAd and null again after
 * releaseResources.
 */
package com.mibefen.sdk.engine.mediators.admob.interstitial;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An AdMob interstitial handed to the engine: the engine puts the loaded ad in it and takes it out again. */
public class AHAdMobInterstitialAd {
    private InterstitialAd interstitialAd;

    public InterstitialAd getAdMobInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /** Lets go of the ad once it is shown. */
    public void releaseResources() {
        // Drops only this reference and does not touch the ad object itself.
        interstitialAd = null;
    }
}
