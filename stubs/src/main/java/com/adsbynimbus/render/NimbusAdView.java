// Stand-in for Nimbus SDK class NimbusAdView: the view that renders a won bid's markup in a WebView.
package com.adsbynimbus.render;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adsbynimbus.request.NimbusResponse;

public class NimbusAdView extends FrameLayout {
    public NimbusAdView(Context context) { super(context); }

    /** Renders the response's markup in a WebView added to this view. */
    public void render(NimbusResponse response) {
        WebView webView = new WebView(getContext());
        webView.loadData(response.getMarkup(), "text/html", "UTF-8");
        addView(webView);
    }
}
