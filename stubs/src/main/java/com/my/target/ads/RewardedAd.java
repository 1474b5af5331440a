// Stand-in for myTarget's SDK class RewardedAd: a rewarded full-screen ad whose listener is told of its events.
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

    public RewardedAdListener getListener() {
        return listener;
    }
}
