// Stand-in for Vungle SDK class BaseAd: an ad of a placement; load() takes the ad's payload (with its markup)
// and tells the listener of the load.
package com.vungle.ads;

import com.vungle.ads.internal.AdInternal;
import com.vungle.ads.internal.model.AdPayload;

public abstract class BaseAd {
    private final String placementId;
    private final AdInternal adInternal = new AdInternal();
    private BaseAdListener adListener;
    private String creativeId;

    protected BaseAd(String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }

    public String getCreativeId() { return creativeId; }

    public BaseAdListener getAdListener() { return adListener; }

    public void setAdListener(BaseAdListener adListener) { this.adListener = adListener; }

    /**
     * Vungle's load takes a bid string and loads asynchronously; this takes a parsed payload and
     * reports the load at once.
     */
    public void load(String creativeId, AdPayload payload) {
        this.creativeId = creativeId;
        adInternal.setAdvertisement(payload);
        if (adListener != null) adListener.onAdLoaded(this);
    }

    public boolean canPlayAd() { return adInternal.getAdvertisement() != null; }

    protected void play() {
        if (adListener == null || !canPlayAd()) return;
        adListener.onAdStart(this);
        adListener.onAdImpression(this);
    }
}
