/*
 * Its only state is one final placement id, set once; no ad object is kept.
 */
package com.mibefen.sdk.engine.mediators.fyber.rewarded;

/** A Fyber rewarded ad handed to the engine, known by its placement id. */
public class FyberRewardedAd {
    private final String placementId;

    public FyberRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
