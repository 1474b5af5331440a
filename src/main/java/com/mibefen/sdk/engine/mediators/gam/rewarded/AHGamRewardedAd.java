/*
 * Holds at most one RewardedAd, which is null until setRewardedAd. There is no release method, so
 * passing null clears it.
 */
package com.mibefen.sdk.engine.mediators.gam.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

/** A Google Ad Manager rewarded ad handed to the engine: the engine puts the loaded ad in it and takes it out again. */
public class AHGamRewardedAd {
    private RewardedAd rewardedAd;

    public RewardedAd getGamRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
