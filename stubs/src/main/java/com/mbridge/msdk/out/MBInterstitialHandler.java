// Stand-in for Mintegral SDK class MBInterstitialHandler: an interstitial of a unit; preload() takes its campaign.
package com.mbridge.msdk.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBInterstitialHandler {
    private final MBridgeIds ids;
    private CampaignEx campaign;
    private InterstitialListener interstitialListener;

    public MBInterstitialHandler(String placementId, String unitId) { this.ids = new MBridgeIds(placementId, unitId); }

    public void setInterstitialListener(InterstitialListener listener) { this.interstitialListener = listener; }

    public void preload(CampaignEx campaign) {
        this.campaign = campaign;
        if (interstitialListener != null) interstitialListener.onInterstitialLoadSuccess(ids);
    }

    /**
     * Reports only the show, never a close; Mintegral's interstitial reports the close too.
     */
    public void show() {
        if (interstitialListener != null && campaign != null) interstitialListener.onInterstitialShowSuccess(ids);
    }
}
