// Stand-in for AppLovin MAX's internal banner view: a load always fills after a main-thread turn, the banner view
// shows the filled ad's view and the shown banner's revenue is reported.
package com.applovin.impl.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdViewImpl {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final ViewGroup adView;
    private MaxAdViewAdListener adListener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdViewImpl(String adUnitId, ViewGroup adView) {
        this.adUnitId = adUnitId;
        this.adView = adView;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.adListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Only stored: no reload ever follows, unlike MAX, which reloads banners on a timer while this
     * is on.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void loadAd() {
        handler.post(() -> {
            // Without a listener nothing is placed, unlike MAX, which still shows the banner.
            if (destroyed || adListener == null) {
                return;
            }
            MaxAdImpl ad = new MaxAdImpl(adUnitId, MaxAdFormat.BANNER, adView.getContext());
            adView.removeAllViews();
            adView.addView(ad.getAdView());
            adListener.onAdLoaded(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        revenueListener = null;
    }
}
