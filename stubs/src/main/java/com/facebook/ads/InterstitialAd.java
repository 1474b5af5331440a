// Stand-in for Meta Audience Network SDK class InterstitialAd: an interstitial that can be loaded and shown.
package com.facebook.ads;

import android.content.Context;

import org.json.JSONObject;

public class InterstitialAd implements Ad {
    private final String placementId;
    /** The served ad's data (its creative's JSON), as the SDK keeps it. */
    private final JSONObject adData;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId, String creative) {
        this.placementId = placementId;
        this.adData = ServedData.parse(creative);
    }

    @Override
    public String getPlacementId() { return placementId; }

    public void loadAd(InterstitialAdListener listener) {
        this.listener = listener;
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() { return loaded; }

    public boolean show() {
        if (!loaded) return false;
        // Only reports display and impression; no full-screen ad opens, unlike the Meta SDK.
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }

    @Override
    public void destroy() { listener = null; }
}
