/*
 * The placement id, fixed at construction, is its only state; no ad object is kept.
 */
package com.mibefen.sdk.engine.mediators.fyber.interstitial;

/** A Fyber interstitial handed to the engine, known by its placement id. */
public class FyberInterstitialAd {
    private final String placementId;

    public FyberInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
