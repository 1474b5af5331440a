// Stand-in for Pangle SDK class PAGInterstitialAd: an interstitial of a slot, loaded at once with its bid markup.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.HashMap;
import java.util.Map;

public class PAGInterstitialAd {
    /** Extra info of the served ad, such as its "tag_id". */
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final AdSlot adSlot;
    private PAGInterstitialAdInteractionListener interactionListener;

    public PAGInterstitialAd(AdSlot adSlot) {
        this.adSlot = adSlot;
        mediaExtraInfo.put("tag_id", adSlot.getCodeId());
    }

    public static void loadAd(AdSlot adSlot, PAGInterstitialAdLoadListener listener) {
        // Loads at once without a request, unlike the Pangle SDK, which loads over the network.
        listener.onAdLoaded(new PAGInterstitialAd(adSlot));
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) { this.interactionListener = listener; }

    public void show(Activity activity) {
        if (interactionListener != null) interactionListener.onAdShowed();
    }

    public Map<String, Object> getMediaExtraInfo() { return mediaExtraInfo; }
}
