// Stand-in for Yandex Mobile Ads SDK class RewardedAd: a rewarded ad of an ad unit, loaded at once with its markup;
// showing grants its reward.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdInfo;

public class RewardedAd {
    private final AdInfo info;
    private final String markup;
    private RewardedAdEventListener adEventListener;

    public RewardedAd(String adUnitId, String markup) {
        this.info = new AdInfo(adUnitId);
        this.markup = markup;
    }

    public static void load(String adUnitId, String markup, RewardedAdLoadListener listener) {
        listener.onAdLoaded(new RewardedAd(adUnitId, markup));
    }

    public AdInfo getInfo() { return info; }

    public void setAdEventListener(RewardedAdEventListener listener) { this.adEventListener = listener; }

    /**
     * Ignores the activity and grants a fixed reward at once; Yandex shows a full-screen ad and
     * rewards after viewing.
     */
    public void show(Activity activity) {
        if (adEventListener == null) return;
        adEventListener.onAdShown();
        adEventListener.onAdImpression(() -> "{}");
        adEventListener.onRewarded(new Reward() {
            @Override
            public int getAmount() { return 1; }

            @Override
            public String getType() { return "reward"; }
        });
    }
}
