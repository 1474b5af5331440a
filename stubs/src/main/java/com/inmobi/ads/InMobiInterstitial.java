// Stand-in for InMobi SDK class InMobiInterstitial: an interstitial or rewarded ad that can be loaded and shown;
// its ad manager holds the served ad, which load() renders in a web view.
package com.inmobi.ads;

import android.content.Context;
import android.webkit.WebView;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.media.ads.network.common.model.Ad;

public class InMobiInterstitial {
    /** Holds the served ad. */
    public static final class AdManager {
        private final Ad ad;

        AdManager(Ad ad) { this.ad = ad; }
    }

    public final AdManager mAdManager;
    private final Context context;
    private final long placementId;
    private WebView webView;
    private InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, Ad ad, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.mAdManager = new AdManager(ad);
        this.listener = listener;
    }

    public long getPlacementId() { return placementId; }

    public void setListener(InterstitialAdEventListener listener) { this.listener = listener; }

    /**
     * Marks the ad ready and fires fetch then load at once from the given ad; InMobi fetches over
     * the network and answers later.
     */
    public void load() {
        ready = true;
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, mAdManager.ad.getPubContent(), "text/html", "utf-8", null);
        if (listener == null) return;
        AdMetaInfo info = new AdMetaInfo(mAdManager.ad.getCreativeId(), null);
        listener.onAdFetchSuccessful(this, info);
        listener.onAdLoadSucceeded(this, info);
    }

    public WebView getWebView() { return webView; }

    public boolean isReady() { return ready; }

    /**
     * Opens no screen here; InMobi shows the ad in its own activity.
     */
    public void show() {
        if (!ready || listener == null) return;
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this, new AdMetaInfo(mAdManager.ad.getCreativeId(), null));
        listener.onAdImpression(this);
    }
}
