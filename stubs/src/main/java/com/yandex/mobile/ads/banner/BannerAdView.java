// Stand-in for Yandex Mobile Ads SDK class BannerAdView: a banner of an ad unit; loadAd() takes its markup, shows it
// in a web view and tells the listener of the load and the impression.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    private String adUnitId;
    private String markup;
    private BannerAdEventListener bannerAdEventListener;

    public BannerAdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setBannerAdEventListener(BannerAdEventListener listener) { this.bannerAdEventListener = listener; }

    /**
     * Yandex's loadAd takes an AdRequest and loads asynchronously; this takes markup and reports
     * load and impression at once.
     */
    public void loadAd(String markup) {
        this.markup = markup;
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        addView(webView);
        if (bannerAdEventListener == null) return;
        bannerAdEventListener.onAdLoaded();
        bannerAdEventListener.onImpression(() -> "{}");
    }
}
