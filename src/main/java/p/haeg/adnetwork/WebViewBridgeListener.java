/*
 * Every callback about one WebView gets it as a WeakReference, so the arguments hold the view only
 * weakly and may be cleared by the time they are read. checkStates and checkData return a boolean
 * to the bridge along with the status flag they were given.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

/**
 * What a WebViewBridge reports to its session: script results, the URLs and entries it finds, and
 * the bridge's lifecycle. The status flag tells whether the ad is still in a state to be checked.
 */
public interface WebViewBridgeListener {
    void isReady(WeakReference<WebView> webView, boolean isReady, String moduleName);

    boolean checkStates(WeakReference<WebView> webView, boolean status, Set<String> states);

    boolean checkData(WeakReference<WebView> webView, boolean status, JSONArray data);

    void onReset();

    void onStart();

    void onStop();

    void onDestroy();

    void onPause();

    void reportModuleResult(WeakReference<WebView> webView, String moduleName, boolean isApproved);
}
