// Stand-in for AppLovin MAX's MaxRewardedAd: one instance per ad unit; loading and showing run through
// MaxRewardedAdImpl, which answers the registered listeners.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.impl.mediation.ads.MaxRewardedAdImpl;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

/**
 * This stub ignores the activity passed to getInstance, whereas AppLovin's getInstance uses it to
 * get the SDK instance the ad loads through.
 */
public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final MaxRewardedAdImpl impl;

    private MaxRewardedAd(String adUnitId) {
        impl = new MaxRewardedAdImpl(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public String getAdUnitId() {
        return impl.getAdUnitId();
    }

    public void setListener(MaxRewardedAdListener listener) {
        impl.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        impl.setRevenueListener(listener);
    }

    public void loadAd() {
        impl.loadAd();
    }

    public boolean isReady() {
        return impl.isReady();
    }

    public void showAd(Activity activity) {
        impl.showAd(activity);
    }

    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            instances.remove(impl.getAdUnitId());
        }
        impl.destroy();
    }
}
