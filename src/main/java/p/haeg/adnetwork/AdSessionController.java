/*
 * Coordinates one ad's blocking session by wiring a WebViewBridge, an AdUrlProcessor, the
 * AdEventCallback parent and the WebViewListener set by attach. The bridge reports web view events
 * through adBlockListener, which consults the processor unless the parent already treats the web
 * view as blocked. The processor reports back through listener, which forwards block reports to
 * the parent and other events to adListener. attach must run before most listener events have any
 * effect, because they return early while adListener is null. release tears everything down and
 * nulls parent and adListener, after which the callbacks that check adListener return early.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSessionController {

    /**
     * Passed to the AdUrlProcessor in the constructor, so the processor's results reach the parent
     * and adListener through these overrides.
     */
    public final WebViewAdBlocker listener = new WebViewAdBlocker() {
        @Override
        public void reportBlockedAds(WeakReference<WebView> webView, Set<AdBlockReason> reportedReasons, String moduleName, final String adAction) {
            parent.onAdBlocked(
                    webView,
                    reportedReasons,
                    moduleName,
                    adAction
            );
        }

        @Override
        public void reportBlockedAdsDetailed(WeakReference<WebView> webView, Set<AdBlockReason> reportedReasons, Set<AdBlockReason> allReportedReasons, String moduleName, final String adAction) {
            parent.onAdBlockedWithDetails(webView, reportedReasons, allReportedReasons, moduleName, adAction);
        }

        @Override
        public boolean isReady() {
            // Returns false once release has run, because release sets parent to null.
            return parent != null && parent.isWebViewBlocked();
        }

        @Override
        public void stop() {
            parent.release();
        }

        @Override
        public void onScriptLoaded(String name) {
            if (adListener == null) return;
            adListener.onAdEvent(name);
        }

        @Override
        public void updateConfig(JSONObject config) {
            if (adListener == null) return;
            adListener.sendAmazonPrice(config);
        }

        @Override
        public void attachWebView(WeakReference<WebView> webViewRef) {
            if (adListener == null) return;
            adListener.onRefresh(webViewRef);
        }

        @Override
        public void injectScript(WeakReference<WebView> webViewRef, String url) {
            if (adListener == null) return;
            adListener.onTag(webViewRef, url);
        }

        @Override
        public void scanResources(WeakReference<WebView> webViewRef, List<AdDecision> decisions, RunnableTask task) {
            if (adListener == null) return;
            // When the bridge is available, an approved result with no module name is reported
            // first. It reaches adListener.onLoad before the blocked URLs and the in-flight
            // request are passed on.
            if (webViewBlocker.isAvailable()) {
                adBlockListener.reportModuleResult(webViewRef, null, true);
            }
            adListener.onSignalsReady(adBlockChecker.blockedUrls);
            adListener.onRequestInFlight(webViewRef, decisions, task);
        }

        @Override
        public void applyBlocking(WeakReference<WebView> webView, List<AdDecision> webViewBlockDecisions, boolean applyBlocking, boolean injectJs) {
            if (adListener == null) return;
            adListener.onRequest(webView, webViewBlockDecisions, applyBlocking, injectJs, null);
        }

        @Override
        public boolean isBlocking() {
            return parent != null && parent.isBlockingEnabled();
        }
    };

    /**
     * Handed to the WebViewBridge in the constructor. The bridge calls these methods to ask
     * whether a web view's URLs or data should be blocked, and to signal lifecycle changes.
     */
    public final WebViewBridgeListener adBlockListener = new WebViewBridgeListener() {
        @Override
        public void isReady(WeakReference<WebView> webView, boolean isReady, String moduleName) {
            if (!parent.isWebViewBlocked() && isReady) {
                adBlockChecker.processJsonUrls(webView, moduleName);
            }
        }

        @Override
        public boolean checkStates(WeakReference<WebView> webView, boolean status, Set<String> states) {
            if (!status) return false;
            if (parent.isWebViewBlocked()) {
                return true;
            }
            return adBlockChecker.checkUrls(webView, states);
        }

        @Override
        public boolean checkData(WeakReference<WebView> webView, boolean status, JSONArray data) {
            if (!status) return false;
            if (parent.isWebViewBlocked()) {
                return true;
            }
            return adBlockChecker.processUrlArray(webView, data);
        }

        // A reset releases the whole controller, not just the bridge state.
        @Override
        public void onReset() {
            release();
        }

        @Override
        public void onStart() {
            if (adListener == null) return;
            adListener.resetFlags();
        }

        @Override
        public void onStop() {
            if (adListener == null) return;
            adListener.onSessionEnd();
            adBlockChecker.reset();
            if (parent != null) {
                parent.clearBlocks();
            }
        }

        @Override
        public void onDestroy() {
            if (adListener == null) return;
            adListener.onSessionEnd();
        }

        @Override
        public void onPause() {
            if (adListener == null) return;
            adListener.onSignalsReady(adBlockChecker.blockedUrls);
        }

        @Override
        public void reportModuleResult(WeakReference<WebView> webView, String moduleName, boolean isApproved) {
            if (adListener != null) {
                adListener.onLoad(webView, moduleName, isApproved);
                if (clickThresholdHolder != null && !parent.isWebViewBlocked()) {
                    adBlockChecker.processDecision(webView, clickThresholdHolder);
                }
            }
        }
    };

    public AdEventCallback parent;
    public WebViewListener adListener;
    /**
     * Registered on adListener in attach. When that listener signals a stop, the bridge is
     * restarted rather than torn down.
     */
    public final Stoppable stopListener = new Stoppable() {
        @Override
        public void onStop() {
            if (webViewBlocker == null) return;
            webViewBlocker.restart();
        }
    };
    public final WeakReference<Object> adRef;
    public final WebViewBridge webViewBlocker;
    public final AdUrlProcessor adBlockChecker;
    public HeaderBiddingProperties clickThresholdHolder;

    /**
     * The ad is held only weakly so this controller does not keep it alive. Both anonymous
     * listener fields are initialized before the constructor body runs, so they can be passed to
     * the processor and the bridge here.
     */
    public AdSessionController(AdEventCallback parent, AdFormat adFormat, Object ad, HeaderBiddingProperties clickThresholdHolder, UrlBlockResolver urlBlockResolver, boolean isJsDisabled) {
        this.parent = parent;
        this.adRef = new WeakReference<>(ad);
        this.clickThresholdHolder = clickThresholdHolder;
        this.adBlockChecker = new AdUrlProcessor(urlBlockResolver, listener);
        webViewBlocker = new WebViewBridge(adBlockListener, adFormat, isJsDisabled);
    }

    /**
     * Order matters: blocked URLs are flushed to adListener before it is destroyed, then the
     * bridge is stopped and the processor released. parent is cleared last.
     */
    public void release() {
        if (adListener != null) {
            if (adBlockChecker != null) {
                adListener.onSignalsReady(adBlockChecker.blockedUrls);
            }
            adListener.destroy();
            adListener = null;
        }
        if (webViewBlocker != null) {
            webViewBlocker.stop();
        }
        if (adBlockChecker != null) {
            adBlockChecker.release();
        }
        clickThresholdHolder = null;
        if (adRef != null) {
            adRef.clear();
        }
        parent = null;
    }

    /**
     * Sets adListener and registers stopListener on it before starting the bridge with the
     * adapter, so events raised once the bridge starts already find a listener.
     */
    public void attach(AdAdapter2 adAdapter, WebViewListener listener) {
        adListener = listener;
        listener.setListener(stopListener);
        this.webViewBlocker.start(adAdapter);
    }

    public AdResult getBlockResult() {
        return this.adBlockChecker.getAdResult();
    }

    public WebView getWebView() {
        return this.webViewBlocker.getWebView();
    }

    public void resetBlockState() {
        this.adBlockChecker.reset();
    }

    public void refresh() {
        if (this.webViewBlocker == null) {
            return;
        }
        this.webViewBlocker.restart();
    }

    /**
     * Unlike refresh, which restarts the bridge, pause destroys it.
     */
    public void pause() {
        if (this.webViewBlocker == null) {
            return;
        }
        this.webViewBlocker.destroy();
    }

    /**
     * Returns false only when there is no bridge; otherwise returns whatever the bridge reports
     * for the URL set.
     */
    public boolean checkBlock(Set<String> urls) {
        if (this.webViewBlocker == null) {
            return false;
        }
        return this.webViewBlocker.notifyEntries(urls);
    }

    /**
     * After the bridge receives a new web view, the parent's blocks are cleared so earlier block
     * state does not apply to the new view.
     */
    public void setWebView(WebView webView) {
        if (this.webViewBlocker != null) {
            this.webViewBlocker.onWebViewReady(webView);
            if (parent != null) {
                parent.clearBlocks();
            }
        }
    }

    /**
     * Has no effect before attach or after release, since adListener is null then.
     */
    public void reportTimeDelay(long startParent) {
        if (adListener == null) return;
        adListener.onAdTimeout(startParent);
    }

    public void reportClick(ClickThresholdData.ClickThresholdItem item) {
        if (adListener == null) return;
        adListener.onClickThreshold(item);
    }

}
