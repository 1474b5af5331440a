// Stand-in for Pangle SDK class PAGRewardedAd: a rewarded ad of a slot, loaded at once with its bid markup;
// showing grants its reward.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.HashMap;
import java.util.Map;

public class PAGRewardedAd {
    /** Extra info of the served ad, such as its "tag_id". */
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final AdSlot adSlot;
    private PAGRewardedAdInteractionListener interactionListener;

    public PAGRewardedAd(AdSlot adSlot) {
        this.adSlot = adSlot;
        mediaExtraInfo.put("tag_id", adSlot.getCodeId());
    }

    public static void loadAd(AdSlot adSlot, PAGRewardedAdLoadListener listener) {
        listener.onAdLoaded(new PAGRewardedAd(adSlot));
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) { this.interactionListener = listener; }

    public void show(Activity activity) {
        if (interactionListener == null) return;
        interactionListener.onAdShowed();
        // Grants a fixed reward (1, "reward") at once, with nothing displayed; the Pangle SDK
        // grants it after the ad plays.
        interactionListener.onUserEarnedReward(new PAGRewardItem(1, "reward"));
    }

    public Map<String, Object> getMediaExtraInfo() { return mediaExtraInfo; }
}
