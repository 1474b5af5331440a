// Stand-in for Unity LevelPlay SDK class LevelPlayRewardedAd: a rewarded ad that can be loaded and shown;
// showing grants its reward.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private LevelPlayAdInfo adInfo;

    public LevelPlayRewardedAd(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setListener(LevelPlayRewardedAdListener listener) { this.listener = listener; }

    /** Loads at once: the listener is told of the load. */
    public void loadAd() {
        adInfo = new LevelPlayAdInfo("1", adUnitId, "ironSource", "ironSource", "0");
        if (listener != null) listener.onAdLoaded(adInfo);
    }

    public boolean isAdReady() { return adInfo != null; }

    public void showAd(Activity activity) {
        if (listener == null || adInfo == null) return;
        listener.onAdDisplayed(adInfo);
        listener.onAdRewarded(new LevelPlayReward("reward", 1), adInfo);
    }
}
