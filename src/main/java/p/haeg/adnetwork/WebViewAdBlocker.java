/*
 * Declares the operations of a component that blocks ads inside a WebView: attaching the view,
 * loading scripts and decision config, scanning resources, applying blocks and reporting blocked
 * ads. Most calls receive the WebView through a WeakReference.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface WebViewAdBlocker {

    void attachWebView(WeakReference<WebView> webView);

    void onScriptLoaded(String scriptName);

    boolean isReady();

    void stop();

    void scanResources(WeakReference<WebView> oldRef, List<AdDecision> decisions, RunnableTask action);

    void updateConfig(JSONObject decisionsJson);

    void injectScript(WeakReference<WebView> oldRef, String name);

    /**
     * The two booleans choose separately whether network-blocked items and matched elements get
     * replaced.
     */
    void applyBlocking(WeakReference<WebView> oldRef, List<AdDecision> blockables,boolean replaceNetworkBlocked, boolean replaceMatchedElements);

    void reportBlockedAdsDetailed(WeakReference<WebView> oldRef, Set<AdBlockReason>issues, Set<AdBlockReason> verifiedIssues, String expectedUrl, String encoded);

    void reportBlockedAds(WeakReference<WebView> oldRef, Set<AdBlockReason>issues, String encoded, String name);

    boolean isBlocking();
}
