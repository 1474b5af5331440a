// Stand-in for AppLovin's AppLovinAdView (banner view of AppLovin's own network): it keeps the ad it shows and shows
// the ad's markup in a web view.
package com.applovin.adview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.applovin.sdk.AppLovinAd;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAd ad;

    public AppLovinAdView(Context context) {
        super(context);
    }

    /** Shows the given ad's markup. */
    public void show(AppLovinAd ad, String html) {
        this.ad = ad;
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        addView(webView);
    }
}
