// Stand-in for myTarget's SDK class MyTargetView: a banner view whose listener is told of load, show, no-ad and click;
// load shows the served banner's markup in a web view.
package com.my.target.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView ad);

        void onNoAd(IAdLoadingError error, MyTargetView ad);

        void onShow(MyTargetView ad);

        void onClick(MyTargetView ad);
    }

    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    /**
     * Renders given markup and calls onLoad at once, never onNoAd; myTarget's load() fetches the
     * ad itself.
     */
    public void load(String markup) {
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        addView(webView);
        if (listener != null) listener.onLoad(this);
    }
}
