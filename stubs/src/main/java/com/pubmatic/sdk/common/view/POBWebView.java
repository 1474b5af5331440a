// Stand-in for PubMatic OpenWrap SDK class POBWebView: the WebView that renders an ad's markup.
package com.pubmatic.sdk.common.view;

import android.content.Context;
import android.webkit.WebView;

public class POBWebView extends WebView {
    public POBWebView(Context context) { super(context); }
}
