// Stand-in for Pangle SDK class PAGBannerAd: a banner of a slot, loaded at once with its bid markup; its view
// shows it.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.HashMap;
import java.util.Map;

public class PAGBannerAd {
    /** Extra info of the served ad, such as its "tag_id". */
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final AdSlot adSlot;
    private final FrameLayout bannerView;
    private PAGBannerAdInteractionListener interactionListener;

    public PAGBannerAd(Context context, AdSlot adSlot) {
        this.adSlot = adSlot;
        this.bannerView = new FrameLayout(context);
    }

    public static void loadAd(Context context, AdSlot adSlot, PAGBannerAdLoadListener listener) {
        listener.onAdLoaded(new PAGBannerAd(context, adSlot));
    }

    public View getBannerView() { return bannerView; }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) { this.interactionListener = listener; }

    /** Called when the banner view is shown. */
    public void onShown() {
        if (interactionListener != null) interactionListener.onAdShowed();
    }

    public Map<String, Object> getMediaExtraInfo() { return mediaExtraInfo; }
}
