// Stand-in for Unity LevelPlay SDK class LevelPlayRewardedAd: a rewarded ad that can be loaded and shown;
// showing grants its reward.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.ironsource.mediationsdk.LoadedAdapters;
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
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

    /**
     * Loads at once the ad that a provider ("IronSource") served: the SDK keeps the provider's adapter with the ad's
     * data, the listener is told of the load.
     */
    public void loadAd(LevelPlayAdInfo adInfo, String provider, AdData served) {
        this.adInfo = adInfo;
        LoadedAdapters.add(adInfo.getAdId(), "rewardedVideo", provider, new BaseAdAdapter(served) {});
        if (listener != null) listener.onAdLoaded(adInfo);
    }

    public boolean isAdReady() { return adInfo != null; }

    /**
     * Ignores the activity and fires display, then a fixed reward, at once; the LevelPlay SDK
     * shows a full-screen ad first.
     */
    public void showAd(Activity activity) {
        if (listener == null || adInfo == null) return;
        listener.onAdDisplayed(adInfo);
        listener.onAdRewarded(new LevelPlayReward("reward", 1), adInfo);
    }
}
