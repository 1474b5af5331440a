/*
 * Views arrive as WeakReference<WebView>, so get() may return null once the view is gone.
 * onRequest and onRequestInFlight carry a RunnableTask alongside the ad decisions for the listener
 * to run. setListener takes the Stoppable the listener reports to. copyParams and resetFlags act
 * on the listener's own state.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * What an ad's web view reports to its event source: loads, tags, requests, refreshes, timeouts,
 * clicks and the end of its session.
 */
public interface WebViewListener {
    void copyParams();

    void resetFlags();

    void setListener(Stoppable stoppable);

    void onLoad(WeakReference<WebView> weakWebView, String url, boolean isRedirect);

    void onSignalsReady(SafeSet<String> signalNameSet);

    void onTag(WeakReference<WebView> weakWebView, String tag);

    void onRequest(WeakReference<WebView> weakWebView, List<AdDecision> decisions, boolean isRedirect, boolean isSampleRequest, RunnableTask requestCallback);

    void onSessionEnd();

    void onRequestInFlight(WeakReference<WebView> weakWebView, List<AdDecision> decisions, RunnableTask callback);

    void onRefresh(WeakReference<WebView> weakWebView);

    void onAdTimeout(long timeout);

    void onClickThreshold(ClickThresholdData.ClickThresholdItem clickThresholdItem);

    void onAdEvent(String event);

    void destroy();

    void sendAmazonPrice(JSONObject adObject);
}
