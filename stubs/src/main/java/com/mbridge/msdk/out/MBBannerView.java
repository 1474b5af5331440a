// Stand-in for Mintegral SDK class MBBannerView: a banner of a unit; load() takes its campaign, shows its markup in a
// web view and tells the listener.
package com.mbridge.msdk.out;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBBannerView extends RelativeLayout {
    private final MBridgeIds ids;
    private CampaignEx campaign;
    private BannerAdListener bannerAdListener;

    public MBBannerView(Context context, String placementId, String unitId) {
        super(context);
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) { this.bannerAdListener = listener; }

    /**
     * Renders the given campaign and fires load and impression at once; Mintegral's banner fetches
     * its ad and reports later.
     */
    public void load(CampaignEx campaign) {
        this.campaign = campaign;
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, campaign.getAdHtml(), "text/html", "utf-8", null);
        addView(webView);
        if (bannerAdListener == null) return;
        bannerAdListener.onLoadSuccessed(ids);
        bannerAdListener.onLogImpression(ids);
    }
}
