// Stand-in for Meta Audience Network SDK class RewardedVideoAd: a rewarded video that can be loaded and shown;
// showing completes it.
package com.facebook.ads;

import android.content.Context;

import org.json.JSONObject;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    /** The creative the ad shows (markup). */
    private final String creative;
    /** The served ad's data (its creative's JSON), as the SDK keeps it. */
    private final JSONObject adData;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId, String creative) {
        this.placementId = placementId;
        this.creative = creative;
        this.adData = ServedData.parse(creative);
    }

    @Override
    public String getPlacementId() { return placementId; }

    public String getCreative() { return creative; }

    public void loadAd(RewardedVideoAdListener listener) {
        this.listener = listener;
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() { return loaded; }

    public boolean show() {
        if (!loaded) return false;
        // Reports impression and completion at once with nothing played, unlike the Meta SDK,
        // which completes only after the video plays.
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
        }
        return true;
    }

    @Override
    public void destroy() { listener = null; }
}
