// Stand-in for Mintegral SDK class MBRewardVideoHandler: a rewarded video of a unit; load() takes its campaign,
// show() plays it to the end and grants the reward.
package com.mbridge.msdk.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private CampaignEx campaign;
    private RewardVideoListener rewardVideoListener;

    public MBRewardVideoHandler(String placementId, String unitId) { this.ids = new MBridgeIds(placementId, unitId); }

    public void setRewardVideoListener(RewardVideoListener listener) { this.rewardVideoListener = listener; }

    /**
     * Takes the campaign and reports success at once; Mintegral's load() takes no argument and
     * fetches the ad itself.
     */
    public void load(CampaignEx campaign) {
        this.campaign = campaign;
        if (rewardVideoListener == null) return;
        rewardVideoListener.onLoadSuccess(ids);
        rewardVideoListener.onVideoLoadSuccess(ids);
    }

    public boolean isReady() { return campaign != null; }

    public void show() {
        if (rewardVideoListener == null || campaign == null) return;
        rewardVideoListener.onAdShow(ids);
        rewardVideoListener.onVideoComplete(ids);
        rewardVideoListener.onAdClose(ids, new RewardInfo(true, "reward", "1"));
    }
}
