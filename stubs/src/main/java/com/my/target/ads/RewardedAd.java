// Stand-in for myTarget's SDK class RewardedAd: a rewarded full-screen ad whose listener is told of its events; load
// takes the banner that is served (its id, type "json" or "html" and landing page).
package com.my.target.ads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.IAdLoadingError;

public class RewardedAd extends BaseAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }

    private RewardedAdListener listener;
    private String id;
    private String type;
    private String trackingLink;

    public RewardedAdListener getListener() {
        return listener;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onLoad at once and never onNoAd; myTarget's own load() fetches the banner over the
     * network.
     */
    public void load(String id, String type, String trackingLink) {
        this.id = id;
        this.type = type;
        this.trackingLink = trackingLink;
        if (listener != null) listener.onLoad(this);
    }
}
