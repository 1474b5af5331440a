// Stand-in for DT Exchange (Inneractive) SDK class IAmraidWebViewController: renders a spot's MRAID markup.
package com.fyber.inneractive.sdk.ui;

import android.content.Context;
import android.webkit.WebView;

public class IAmraidWebViewController {
    private final String html;
    private WebView webView;

    public IAmraidWebViewController(String html) { this.html = html; }

    public String getHtml() { return html; }

    /** Shows the markup in the controller's web view, as a full-screen MRAID ad does. */
    public void render(Context context) {
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public WebView getWebView() { return webView; }
}
