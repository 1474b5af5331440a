// Stand-in for AppLovin MAX's MaxAdView (banner view): loading runs through MaxAdViewImpl, which answers the
// registered listeners.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * The context only reaches FrameLayout in this stub, whereas AppLovin's MaxAdView constructor also
 * uses it to get its SDK instance.
 */
public class MaxAdView extends FrameLayout {
    private final MaxAdViewImpl impl;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        impl = new MaxAdViewImpl(adUnitId, this);
    }

    public String getAdUnitId() {
        return impl.getAdUnitId();
    }

    public void setListener(MaxAdViewAdListener listener) {
        impl.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        impl.setRevenueListener(listener);
    }

    public void loadAd() {
        impl.loadAd();
    }

    public void startAutoRefresh() {
        impl.setAutoRefresh(true);
    }

    public void stopAutoRefresh() {
        impl.setAutoRefresh(false);
    }

    public void destroy() {
        impl.destroy();
    }
}
