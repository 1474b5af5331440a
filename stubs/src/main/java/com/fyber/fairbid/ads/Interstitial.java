// Stand-in for DT Exchange (FairBid) SDK class Interstitial: requests (served at once) and shows interstitials by placement.
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public final class Interstitial {
    private static InterstitialListener listener;

    private Interstitial() {}

    public static void setInterstitialListener(InterstitialListener interstitialListener) { listener = interstitialListener; }

    public static void request(String placementId) {
        // Reports availability at once, never onUnavailable; FairBid requests over the network.
        if (listener == null) return;
        listener.onRequestStart(placementId, "1");
        listener.onAvailable(placementId);
    }

    public static void show(String placementId, String creativeId, Activity activity) {
        if (listener != null) listener.onShow(placementId, () -> creativeId);
    }
}
