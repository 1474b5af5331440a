// Stand-in for Unity Ads SDK class BannerView: a banner of a placement; load() shows the creative in a web view
// and tells its listener of the load.
package com.unity3d.services.banners;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    /** A banner's events. */
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerShown(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    private final String placementId;
    /** The creative the banner shows (markup). */
    private String creative;
    private IListener listener;

    public BannerView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }

    public IListener getListener() { return listener; }

    public void setListener(IListener listener) { this.listener = listener; }

    public String getCreative() { return creative; }

    /**
     * Unity Ads' load() takes no markup and fetches the banner itself; this one renders the given
     * markup and reports loaded and shown at once.
     */
    public void load(String creative) {
        this.creative = creative;
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
        if (listener != null) {
            listener.onBannerLoaded(this);
            listener.onBannerShown(this);
        }
    }
}
