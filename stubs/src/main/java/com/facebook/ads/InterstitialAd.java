// Stand-in for Meta Audience Network SDK class InterstitialAd: an interstitial that can be loaded and shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    /** The creative the ad shows (markup). */
    private final String creative;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId, String creative) {
        this.placementId = placementId;
        this.creative = creative;
    }

    @Override
    public String getPlacementId() { return placementId; }

    public String getCreative() { return creative; }

    public void loadAd(InterstitialAdListener listener) {
        this.listener = listener;
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() { return loaded; }

    public boolean show() {
        if (!loaded) return false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }

    @Override
    public void destroy() { listener = null; }
}
