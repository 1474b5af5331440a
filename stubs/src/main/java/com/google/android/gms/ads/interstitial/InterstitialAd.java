// Stand-in for Google Mobile Ads SDK class InterstitialAd: an AdMob interstitial that can be loaded and shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.BaseFullScreenAd;

public class InterstitialAd extends BaseFullScreenAd {
    public InterstitialAd(String adUnitId, String creative) { super(adUnitId, creative); }

    /** Loads an ad at once and hands it to the callback. */
    public static void load(Context context, String adUnitId, String creative, InterstitialAdLoadCallback callback) {
        InterstitialAd ad = new InterstitialAd(adUnitId, creative);
        ad.render(context);
        callback.onAdLoaded(ad);
    }

    public void show(Activity activity) { showContent(activity); }
}
