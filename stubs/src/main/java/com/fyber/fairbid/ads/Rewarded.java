// Stand-in for DT Exchange (FairBid) SDK class Rewarded: requests (served at once) and shows rewarded ads by placement.
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

public final class Rewarded {
    private static RewardedListener listener;

    private Rewarded() {}

    public static void setRewardedListener(RewardedListener rewardedListener) { listener = rewardedListener; }

    public static void request(String placementId) {
        if (listener == null) return;
        listener.onRequestStart(placementId, "1");
        listener.onAvailable(placementId);
    }

    public static void show(String placementId, String creativeId, Activity activity) {
        if (listener == null) return;
        listener.onShow(placementId, () -> creativeId);
        // Reports a rewarded completion at once; FairBid reports it after the ad plays.
        listener.onCompletion(placementId, true);
    }
}
