// Stand-in for Pangle SDK interface PAGBannerAdLoadListener: a banner's load result.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd bannerAd);

    void onError(int code, String message);
}
