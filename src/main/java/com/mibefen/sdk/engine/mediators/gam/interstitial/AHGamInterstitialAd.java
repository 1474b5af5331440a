/*
 * Holds at most one AdManagerInterstitialAd, which is null until set. The getter is
 * getGamInterstitialAd and the setter is setInterstitialAd.
 */
package com.mibefen.sdk.engine.mediators.gam.interstitial;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

/** A Google Ad Manager interstitial handed to the engine: the engine puts the loaded ad in it and takes it out again. */
public class AHGamInterstitialAd {
    private AdManagerInterstitialAd interstitialAd;

    public AdManagerInterstitialAd getGamInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(AdManagerInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
