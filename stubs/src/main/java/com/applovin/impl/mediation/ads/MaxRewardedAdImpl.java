// Stand-in for AppLovin MAX's internal rewarded ad: a full-screen ad that grants its reward before it is hidden.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAdImpl extends MaxFullscreenAdImpl {
    public MaxRewardedAdImpl(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    @Override
    protected void onShown(MaxAd ad) {
        // Always 1 "coins", unlike MAX, which grants the reward set for the ad unit.
        if (listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxAdImpl.Reward(1, "coins"));
        }
    }
}
