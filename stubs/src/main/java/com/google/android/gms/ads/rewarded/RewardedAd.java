// Stand-in for Google Mobile Ads SDK class RewardedAd: a rewarded ad that can be loaded and shown;
// show() grants its reward to the listener.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.BaseFullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends BaseFullScreenAd {
    private final RewardItem rewardItem;

    public RewardedAd(String adUnitId, String creative, RewardItem rewardItem) {
        super(adUnitId, creative);
        this.rewardItem = rewardItem;
    }

    /** Loads an ad at once and hands it to the callback. */
    public static void load(Context context, String adUnitId, String creative, RewardedAdLoadCallback callback) {
        // A loaded ad has no reward item here, so show() never calls the listener; the SDK's
        // loaded ad has one.
        RewardedAd ad = new RewardedAd(adUnitId, creative, null);
        ad.render(context);
        callback.onAdLoaded(ad);
    }

    public RewardItem getRewardItem() { return rewardItem; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showContent(activity);
        if (listener != null && rewardItem != null) listener.onUserEarnedReward(rewardItem);
    }
}
