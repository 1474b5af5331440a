// Stand-in for Pangle SDK interface PAGRewardedAdLoadListener: a rewarded ad's load result.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onAdLoaded(PAGRewardedAd rewardedAd);

    void onError(int code, String message);
}
