// Stand-in for Google Mobile Ads SDK class InterstitialAd: an AdMob interstitial (its own, or one a mediation adapter served) that can be loaded and shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.BaseFullScreenAd;

public class InterstitialAd extends BaseFullScreenAd {
    public InterstitialAd(String adUnitId, String creative) { super(adUnitId, creative); }

    public InterstitialAd(String adUnitId, String mediationAdapterClassName, Object mediatedAd) {
        super(adUnitId, "", mediationAdapterClassName, mediatedAd);
    }

    /** Loads an ad at once and hands it to the callback. */
    public static void load(Context context, String adUnitId, String creative, InterstitialAdLoadCallback callback) {
        InterstitialAd ad = new InterstitialAd(adUnitId, creative);
        ad.render(context);
        callback.onAdLoaded(ad);
    }

    /** Loads an ad that a mediation adapter served with the network's own ad. */
    public static void load(String adUnitId, String mediationAdapterClassName, Object mediatedAd, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd(adUnitId, mediationAdapterClassName, mediatedAd));
    }

    public void show(Activity activity) { showContent(activity); }
}
