/*
 * Holds at most one RewardedAd, which is null until setRewardedAd. There is no release method, so
 * passing null is how the ad is cleared.
 */
package com.mibefen.sdk.engine.mediators.admob.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

/** An AdMob rewarded ad handed to the engine: the engine puts the loaded ad in it and takes it out again. */
public class AHAdMobRewardedAd {
    private RewardedAd rewardedAd;

    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
