// Stand-in for InMobi SDK class InMobiBanner: a banner of a placement; load() shows the served ad's markup in a web
// view and tells its listener of the load.
package com.inmobi.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.media.ads.network.common.model.Ad;

public class InMobiBanner extends RelativeLayout {
    private final long placementId;
    private final Ad ad;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId, Ad ad) {
        super(context);
        this.placementId = placementId;
        this.ad = ad;
    }

    public long getPlacementId() { return placementId; }

    public void setListener(BannerAdEventListener listener) { this.listener = listener; }

    /**
     * Shows the given markup and fires fetch, load and impression at once; InMobi fetches the ad
     * itself and reports each step later.
     */
    public void load() {
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, ad.getPubContent(), "text/html", "utf-8", null);
        addView(webView);
        if (listener == null) return;
        AdMetaInfo info = new AdMetaInfo(ad.getCreativeId(), null);
        listener.onAdFetchSuccessful(this, info);
        listener.onAdLoadSucceeded(this, info);
        listener.onAdImpression(this);
    }
}
