// Stand-in for DT Exchange (FairBid) SDK class Banner: shows a placement's banner (served at once) in the app's
// container, its creative (markup) in a web view, and tells the banner listener.
package com.fyber.fairbid.ads;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.fyber.fairbid.ads.banner.BannerListener;

public final class Banner {
    private static BannerListener listener;

    private Banner() {}

    public static void setBannerListener(BannerListener bannerListener) { listener = bannerListener; }

    public static void show(String placementId, String creative, ViewGroup container) {
        WebView webView = new WebView(container.getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        container.addView(webView);
        // Reports request start and load at once; FairBid loads the banner over the network.
        if (listener == null) return;
        listener.onRequestStart(placementId, "1");
        listener.onLoad(placementId);
    }
}
