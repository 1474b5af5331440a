// Stand-in for Google Mobile Ads SDK class AdManagerInterstitialAd: a Google Ad Manager interstitial.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    public AdManagerInterstitialAd(String adUnitId, String creative) { super(adUnitId, creative); }

    /** Loads an ad at once and hands it to the callback. */
    public static void load(Context context, String adUnitId, String creative, AdManagerInterstitialAdLoadCallback callback) {
        AdManagerInterstitialAd ad = new AdManagerInterstitialAd(adUnitId, creative);
        ad.render(context);
        callback.onAdLoaded(ad);
    }
}
