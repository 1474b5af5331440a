// Stand-in for AppLovin MAX's internal full-screen ad: a load always fills after a main-thread turn; a show of a
// loaded ad reports display, revenue and hide; a show before a load reports a display failure.
package com.applovin.impl.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxFullscreenAdImpl {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String adUnitId;
    protected final MaxAdFormat format;
    protected MaxAdListener listener;
    protected MaxAdRevenueListener revenueListener;
    protected MaxAdImpl loadedAd;

    public MaxFullscreenAdImpl(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            loadedAd = new MaxAdImpl(adUnitId, format);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
        final MaxAdImpl ad = loadedAd;
        loadedAd = null;
        // The activity is ignored and nothing appears on screen: displayed, revenue and hidden all
        // come in one main-thread turn, while MAX hides only when the user closes the ad.
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAdImpl(adUnitId, format), new MaxAdImpl.Error(-23, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** Between the display and the hide of a shown ad. */
    protected void onShown(MaxAd ad) {
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
