// Stand-in for Pangle SDK interface PAGInterstitialAdLoadListener: an interstitial's load result.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdLoadListener {
    void onAdLoaded(PAGInterstitialAd interstitialAd);

    void onError(int code, String message);
}
