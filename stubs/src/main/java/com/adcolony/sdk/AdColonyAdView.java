// Stand-in for AdColony SDK class AdColonyAdView: a banner view of a zone, with its markup, shown in a web view.
package com.adcolony.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneId;
    private final String markup;

    public AdColonyAdView(Context context, String zoneId, String markup) {
        super(context);
        this.zoneId = zoneId;
        this.markup = markup;
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        addView(webView);
    }

    public String getZoneId() { return zoneId; }

    public String getMarkup() { return markup; }

    /**
     * Frees nothing here; AdColony's destroy releases the banner.
     */
    public boolean destroy() { return true; }
}
