// Stand-in for Chartboost SDK class Banner: a banner of a location; its template parameters carry the
// served markup under "{% adm %}", which it shows in a web view.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class Banner extends FrameLayout implements Ad {
    private final String location;
    private final Map<String, String> templateParams = new HashMap<>();
    private boolean cached;

    public Banner(Context context, String location, Map<String, String> templateParams) {
        super(context);
        this.location = location;
        if (templateParams != null) this.templateParams.putAll(templateParams);
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, this.templateParams.get("{% adm %}"), "text/html", "utf-8", null);
        addView(webView);
    }

    @Override
    public String getLocation() { return location; }

    @Override
    public void cache() { cached = true; }

    @Override
    public boolean isCached() { return cached; }

    @Override
    public void show() { setVisibility(VISIBLE); }
}
