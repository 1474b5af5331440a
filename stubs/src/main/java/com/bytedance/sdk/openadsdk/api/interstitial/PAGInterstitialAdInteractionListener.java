// Stand-in for Pangle SDK interface PAGInterstitialAdInteractionListener: an interstitial's show, click and dismiss events.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
