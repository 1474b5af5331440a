// Stand-in for Mintegral SDK class MBInterstitialVideoHandler: an interstitial video of a unit; load() takes its
// campaign, show() plays it.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.out.MBridgeIds;

public class MBInterstitialVideoHandler {
    private final MBridgeIds ids;
    private CampaignEx campaign;
    private InterstitialVideoListener interstitialVideoListener;

    public MBInterstitialVideoHandler(String placementId, String unitId) { this.ids = new MBridgeIds(placementId, unitId); }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) { this.interstitialVideoListener = listener; }

    public void load(CampaignEx campaign) {
        this.campaign = campaign;
        if (interstitialVideoListener == null) return;
        interstitialVideoListener.onLoadSuccess(ids);
        interstitialVideoListener.onVideoLoadSuccess(ids);
    }

    public boolean isReady() { return campaign != null; }

    /**
     * Fires only show and completion, never onAdClose, and opens no player; Mintegral plays the
     * video and reports its close too.
     */
    public void show() {
        if (interstitialVideoListener == null || campaign == null) return;
        interstitialVideoListener.onAdShow(ids);
        interstitialVideoListener.onVideoComplete(ids);
    }
}
