// Stand-in for Google Mobile Ads SDK class RewardedInterstitialAd: a rewarded interstitial that can be loaded and shown.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.BaseFullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd extends BaseFullScreenAd {
    private final RewardItem rewardItem;

    public RewardedInterstitialAd(String adUnitId, String creative, RewardItem rewardItem) {
        super(adUnitId, creative);
        this.rewardItem = rewardItem;
    }

    /** Loads an ad at once and hands it to the callback. */
    public static void load(Context context, String adUnitId, String creative, RewardedInterstitialAdLoadCallback callback) {
        // A loaded ad has no reward item here, so show() never grants a reward, unlike the SDK.
        RewardedInterstitialAd ad = new RewardedInterstitialAd(adUnitId, creative, null);
        ad.render(context);
        callback.onAdLoaded(ad);
    }

    public RewardItem getRewardItem() { return rewardItem; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showContent(activity);
        if (listener != null && rewardItem != null) listener.onUserEarnedReward(rewardItem);
    }
}
