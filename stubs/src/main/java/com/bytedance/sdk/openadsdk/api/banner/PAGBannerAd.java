// Stand-in for Pangle SDK class PAGBannerAd: a banner of a slot, loaded at once with its bid markup; its view
// keeps the served ad's data (the bid markup's JSON) that it shows.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PAGBannerAd {
    /** The banner's view, which holds the served ad's data it shows. */
    static final class BannerView extends FrameLayout {
        private final JSONObject adData;

        BannerView(Context context, String bidAdm) {
            super(context);
            JSONObject data;
            try {
                data = new JSONObject(bidAdm);
            } catch (JSONException e) {
                data = new JSONObject();
            }
            this.adData = data;
        }
    }

    /** Extra info of the served ad, such as its "tag_id". */
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final AdSlot adSlot;
    private final FrameLayout bannerView;
    private PAGBannerAdInteractionListener interactionListener;

    public PAGBannerAd(Context context, AdSlot adSlot) {
        this.adSlot = adSlot;
        this.bannerView = new BannerView(context, adSlot.getBidAdm());
        mediaExtraInfo.put("tag_id", adSlot.getCodeId());
    }

    public static void loadAd(Context context, AdSlot adSlot, PAGBannerAdLoadListener listener) {
        // Reports the load at once on the caller's thread, never onError, with no request; the
        // Pangle SDK loads over the network and reports later.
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
