// Stand-in for Pangle SDK interface PAGBannerAdInteractionListener: a banner's show, click and dismiss events.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
