/*
 * Finds a WebView inside an ad, injects a configured JavaScript string into it, and relays what
 * that script reports to a WebViewBridgeListener. A WebView arrives through start (banners only),
 * the hierarchy listener, attachView or onWebViewReady, then goes through attachWebView and
 * swapWebView. When polling is enabled, readiness checks run before evaluateScript; otherwise the
 * script is evaluated at once. The script's result goes to handleMessage, which calls
 * scheduleEntryCheck. That opens a message-port channel when the user agent's parsed Chrome
 * version is 85 or more, and polls window.getEntries() otherwise. The atomic flags active, stopped
 * and messageReceived gate each asynchronous step. Scheduled futures are kept in pendingTasks so
 * that stop, onEvent, swapWebView and resetState can cancel them.
 */
package p.haeg.adnetwork;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Android WebView with injected JavaScript inside mediation SDKs.
 * <p>
 * Responsibilities include:
 * - Loading injected script
 * - Evaluating it once WebView is ready
 * - Creating message ports (Chrome 85+)
 * - Polling for entries (older WebViews)
 * - Delivering extracted data back to the listener
 * - Managing lifecycle: restart, stop, destroy, cleanup
 * - Safely handling all async tasks across threads
 */
public class WebViewBridge {

    /**
     * Runs the readiness checks, port setup and entry polls. Once stop or onEvent shuts it down,
     * every schedule method returns early on isShutdown, and nothing in this class creates a new
     * executor.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    private final List<Future<?>> pendingTasks = new ArrayList<>();
    /**
     * When true, readiness checks run before evaluation and isAvailable can return true. When
     * false, the script is evaluated as soon as a WebView is attached.
     */
    private final boolean pollingEnabled;
    /**
     * Only BANNER makes start install the hierarchy listener and look for a WebView that is
     * already present.
     */
    private final AdFormat adFormat;

    @Getter
    private WebView webView;

    @Getter
    private WebViewBridgeListener bridgeListener;

    /**
     * Loaded from AppConfig by loadScript. While it is null or empty, isReadyToEvaluate and
     * attachView both return false, so no WebView is attached.
     */
    private String script;

    @Getter
    private AdAdapter2 adListener;

    /**
     * Our end of the channel, which receives the page's replies; remotePort is handed to the page
     * inside the ge_request message.
     */
    private WebMessagePort messagePort;
    private WebMessagePort remotePort;

    /**
     * Holds the delayed onPause notification; stop cancels it if it has not finished.
     */
    private ScheduledFuture<?> entriesFuture;
    /**
     * pollCount drives nextPollDelay and attemptCount drives nextRetryDelay; resetState sets both
     * back to zero.
     */
    private int pollCount = 0;
    private int attemptCount = 0;

    private final AtomicBoolean active = new AtomicBoolean(true);
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Set once handleMessage accepts a script result. It blocks any further evaluateScript and
     * makes isAvailable return false.
     */
    private final AtomicBoolean messageReceived = new AtomicBoolean(false);

    private HierarchyChangeDelegate hierarchyListener;
    /**
     * Counts failed channel creations in requestPort, which retries at most five times; closePorts
     * sets it back to zero.
     */
    private int portAttempts = 0;
    /**
     * When present, releaseWebView reinstalls its delegate as the WebView's client before clearing
     * it.
     */
    private ForwardingWebViewClient clientHandler;

    /**
     * When an added child view holds a WebView, notifies the ad as loaded and collects its URLs.
     */
    public final ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View view) {
            // attachView returns true only for a WebView that is new and accepted. The loaded
            // notice and URL collection then run in a posted task, which checks active again
            // because the bridge may have stopped in the meantime.
            if (attachView(view)) {
                TaskExecutor.getInstance().post(new RunnableTask(() -> {
                    if (!active.get()) return;
                    adListener.onAdLoaded(webView);
                    UrlCollector.collectUrlsAsync(view, 10,
                            urls -> {
                                // URLs are forwarded only when the set is non-empty and both
                                // listeners are still present at callback time.
                                if (bridgeListener != null && adListener != null && !urls.isEmpty()) {
                                    bridgeListener.checkStates(new WeakReference<>(webView), adListener.isBlockingEnabled(), urls);
                                }
                            });
                }));
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    public final ReportListener callback = new ReportListener() {
        @Override
        public void onOpenUrl(Uri uri) {
            if (uri != null) {
                deliverEntries(uri.toString());
            }
        }

        @Override
        public void onMessage(String message) {
            deliverEntries(message);
        }

        @Override
        public void onEvent(SafeCallable done) {
            // Mirrors stop(), but keeps bridgeListener and adListener and passes done through to the
            // main thread.
            active.set(false);
            stopped.set(true);

            for (int i = 0; i < pendingTasks.size(); i++) {
                if (pendingTasks.get(i) != null) {
                    pendingTasks.get(i).cancel(true);
                }
            }
            pendingTasks.clear();

            // After this call the executor stays shut down, so this instance can no longer
            // schedule checks, port setup or polls.
            executor.shutdownNow();

            if (adListener != null && adListener.getAdViewGroup() != null) {
                if (hierarchyListener != null) {
                    hierarchyListener.clearDelegate();
                    hierarchyListener = null;
                }
                adListener.getAdViewGroup().setOnHierarchyChangeListener(null);
            }

            // Only WebViews on Chrome 85 or later have ports to close through JavaScript;
            // otherwise the reference is dropped at once. In both cases done runs on main.
            if (webView != null && isVersionSupported()) {
                closeWebView();
            } else {
                webView = null;
            }
            if (done != null) {
                TaskExecutor.getInstance().executeOnMain(done);
            }
        }

        @Override
        public void onClose() {
            // The teardown is deferred by 10 ms. bridgeListener.onReset runs before the listener
            // is nulled, so the resetState call below finds no listener and skips onDestroy.
            // resetState(true) also drops the script and marks the bridge active again.
            TaskExecutor.getInstance().scheduleDelayed(new RunnableTask(() -> {
                if (clientHandler != null) {
                    clientHandler.clear();
                    clientHandler = null;
                }

                if (bridgeListener != null) {
                    bridgeListener.onReset();
                }

                bridgeListener = null;
                adListener = null;
                resetState(true);
            }), 10, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * adListener stays null until start is called, and script stays null until loadScript runs.
     */
    public WebViewBridge(WebViewBridgeListener bridgeListener, AdFormat adFormat, boolean pollingEnabled) {
        this.bridgeListener = bridgeListener;
        this.adFormat = adFormat;
        this.pollingEnabled = pollingEnabled;
    }

    private void loadScript() {
        this.script = AppConfig.instance.getConfigRefresher().getWrapperScript();
    }

    /**
     * Fully stop this bridge:
     * - Stops all work
     * - Cancels tasks
     * - Removes listeners
     * - Clears WebView reference
     * - Sets all flags to the stopped state
     */
    public void stop() {
        // Clearing the listener first makes any queued callback that still runs find null and drop
        // its result.
        bridgeListener = null;
        active.set(false);
        stopped.set(true);
        messageReceived.set(false);

        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i) != null) {
                pendingTasks.get(i).cancel(true);
            }
        }

        if (entriesFuture != null && !entriesFuture.isDone()) {
            // Passing false lets an onPause notification that is already running finish, but stops
            // one that has not started yet.
            entriesFuture.cancel(false);
        }

        pendingTasks.clear();
        executor.shutdownNow();

        // The adListener is still needed here to unhook the view group, so it is only nulled at
        // the end, after releaseWebView.
        if (adListener != null && adListener.getAdViewGroup() != null) {
            if (hierarchyListener != null) {
                hierarchyListener.clearDelegate();
                hierarchyListener = null;
            }
            adListener.getAdViewGroup().setOnHierarchyChangeListener(null);
        }
        releaseWebView(true);
        adListener = null;
    }

    /**
     * Closes both WebMessagePorts.
     */
    private void closePorts() {
        // The callback is removed before closing so no message arrives mid-close. Each close
        // swallows its own exception so one failing port does not leave the other open. The
        // finally block gives the next channel a fresh count of five retries.
        try {
            if (messagePort != null) {
                messagePort.setWebMessageCallback(null);
                try {
                    messagePort.close();
                } catch (Exception ignored) {
                }
                messagePort = null;
            }
            if (remotePort != null) {
                try {
                    remotePort.close();
                } catch (Exception ignored) {
                }
                remotePort = null;
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        } finally {
            portAttempts = 0;
        }
    }

    private void attachHierarchyListener() {
        // This line needs adListener to be set, which start does before calling this method. The
        // old delegate is cleared so it stops forwarding to this bridge once the new wrapper is
        // installed.
        View adView = adListener.getAdViewGroup();
        if (adView == null) return;

        if (hierarchyListener != null) {
            hierarchyListener.clearDelegate();
        }
        hierarchyListener = HierarchyChangeDelegate.wrap(hierarchyChangeListener);
        adListener.getAdViewGroup().setOnHierarchyChangeListener(null);
        adListener.getAdViewGroup().setOnHierarchyChangeListener(hierarchyListener);
    }

    private boolean isVersionSupported() {
        // A parsed version of 84 gives false and sends scheduleEntryCheck down the polling path,
        // while a version of 90 gives true and uses message ports.
        return WebUtils.parseChromeVersion(AppContext.INSTANCE.getUserAgent()) >= 85;
    }

    /**
     * If clearScript is false or the version check fails, the reference is simply dropped with no
     * JavaScript call. Otherwise closeWebView asks the page to close its port first. swapWebView
     * passes false here.
     */
    private void releaseWebView(boolean clearScript) {
        AdUtils.runSafely(() -> {
            if (clientHandler != null) {
                if (webView != null) {
                    webView.setWebViewClient(clientHandler.getDelegate());
                }

                clientHandler.clear();
                clientHandler = null;
            }

            if (this.webView == null) {
                return;
            }

            if (!clearScript || !isVersionSupported()) {
                this.webView = null;
                return;
            }

            closeWebView();
        });
    }

    private void closeWebView() {
        if (webView == null) {
            return;
        }

        AdUtils.runSafely(() -> {
            // A detached WebView gets no JavaScript call; its ports are closed at once.
            if (webView == null || !webView.isAttachedToWindow()) {
                closePorts();
                this.webView = null;
                return;
            }

            AtomicBoolean done = new AtomicBoolean(false);
            // Whichever comes first, the JavaScript callback or the 1000 ms fallback below, closes
            // the ports and drops the reference. The done flag stops the fallback when the
            // callback has already run. Calling closePorts a second time is harmless because it
            // checks for null.
            webView.evaluateJavascript("window.closePort();", new SafeValueCallback<>(response -> {
                done.set(true);
                TaskExecutor.getInstance().post(new RunnableTask(() -> {
                    closePorts();
                    this.webView = null;
                }));
            }));
            TaskExecutor.getInstance().postDelayed(() -> {
                if (done.get()) {
                    return;
                }
                closePorts();
                this.webView = null;
            }, 1000);
        });
    }

    /**
     * Schedules creating a message port pair.
     */
    private void schedulePortSetup() {
        if (executor.isShutdown()) return;
        // A zero delay moves requestPort off the caller's thread. The future is kept so it can be
        // cancelled.
        ScheduledFuture<?> task = executor.schedule(() -> AdUtils.runSafely(this::requestPort), 0, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    /**
     * Schedules a check whether the WebView's document has content;
     * evaluates the script once it does, otherwise retries.
     *
     * @param view  the current WebView
     * @param count how many attempts so far
     * @param delay wait time before the check
     */
    private void checkWebViewReady(WebView view, int count, int delay) {
        // count runs from 0 to 20, so at most 21 readiness checks are made for one WebView before
        // giving up silently.
        if (view == null || count > 20 || executor.isShutdown()) {
            return;
        }

        ScheduledFuture<?> task = executor.schedule(
                () -> {
                    AdUtils.runSafely(() -> {
                        // Checks the flags again because stop or a swap may have happened during
                        // the delay.
                        if (!active.get() || view == null || stopped.get()) return;

                        String readinessCheck = "(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)";
                        view.evaluateJavascript(readinessCheck, new SafeValueCallback<>(result -> {
                            // evaluateJavascript hands back the expression's JSON form, so a page
                            // with child nodes in head or body yields the string "true".
                            if (result != null && result.equalsIgnoreCase("true")) {
                                scheduleEvaluation(view);
                            } else {
                                checkWebViewReady(view, count + 1, nextRetryDelay());
                            }
                        }));
                    });
                },
                delay,
                TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    private int nextRetryDelay() {
        // attemptCount is shared by every check and only resetState clears it. For example, if
        // progressSteps had three entries, the first call would use index 0 and the fifth would
        // use min(4, 2) = 2.
        attemptCount++;
        // Takes the smaller value between attemptCount-1 and progressSteps.length-1.
        // If it exceeds the bounds of progressSteps array, it uses the last value.
        int index = Math.min(attemptCount - 1, Constants.progressSteps.length - 1);
        return Constants.progressSteps[index];
    }

    /**
     * Evaluates the script on the current WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void scheduleEvaluation(WebView v) {
        // Runs evaluateScript at once on the caller's thread against the current webView field,
        // with nothing scheduled.
        AdUtils.runSafely(this::evaluateScript);
    }

    /**
     * Evaluate JS on the current Webview once.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void evaluateScript() {
        // A set stopped flag is used up by one skipped evaluation, so the next call can run.
        if (stopped.get() || messageReceived.get()) {
            stopped.set(false);
            return;
        }

        if (this.webView != null && active.get()) {
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            // DOM storage and JavaScript are switched on first so the script can run. Its return
            // value goes to handleMessage.
            this.webView.evaluateJavascript(script, new SafeValueCallback<>(this::handleMessage));

        }
    }

    private boolean swapWebView(WebView newView) {
        // Returning false for null or for the same view stops repeated notifications from
        // injecting the script again. The first view is adopted without cancelling anything.
        if (newView == null) {
            return false;
        }

        if (this.webView == null) {
            this.webView = newView;
        } else if (this.webView.equals(newView)) {
            return false;
        } else {
            // A different WebView replaces the current one: the old one is released without
            // closing ports, and pending checks are cancelled so only the new view is evaluated.
            releaseWebView(false);
            for (int i = 0; i < pendingTasks.size(); i++) {
                if (pendingTasks.get(i) != null) {
                    pendingTasks.get(i).cancel(true);
                }
            }
            pendingTasks.clear();
            stopped.set(false);
            messageReceived.set(false);
            this.webView = newView;
        }
        return true;
    }

    /**
     * Stores the WebView's user agent when the app context still needs one.
     */
    private void applyUserAgent(WebView v) {
        AppContext ctx = AppContext.INSTANCE;
        // Runs from handleMessage, so the user agent is taken from a WebView that has already
        // returned a script result.
        if (ctx.isUserAgentMissing() && v != null) {
            ctx.setUserAgent(v.getSettings().getUserAgentString());
        }
    }

    /**
     * Whether polling is enabled and no script result has been received yet.
     */
    public boolean isAvailable() {
        return !messageReceived.get() && pollingEnabled;
    }

    /**
     * Attaches the WebView when the bridge is active and a script is loaded.
     */
    public boolean isReadyToEvaluate(WebView webView) {
        if (!this.active.get() || TextUtils.isEmpty(this.script)) {
            return false;
        }

        return attachWebView(webView);
    }

    /**
     * Returns true if this View is a valid new WebView.
     */
    private boolean isNewWebView(WebView v) {
        if (!active.get() || v == null) return false;
        // A view counts as new only while the bridge is active and the view differs from the
        // current one.
        return this.webView == null || !this.webView.equals(v);
    }

    /**
     * Kick off a polling loop.
     *
     * @param delay initial delay before first poll
     */
    private void scheduleEntriesPoll(long delay) {
        if (executor.isShutdown()) return;

        ScheduledFuture<?> task = executor.schedule(() -> {
            AdUtils.runSafely(() -> {
                try {
                    if (webView == null || !active.get() || stopped.get()) return;

                    String pollScript = "window.getEntries();";
                    // Each callback schedules the next poll. The flag check at the start of the
                    // next run ends the loop once the bridge stops or the WebView is gone.
                    webView.evaluateJavascript(pollScript, new SafeValueCallback<>(result -> {
                        // Only non-empty JSON results reach the listener's isReady, delivered
                        // through a task posted to TaskExecutor.
                        if (!WebUtils.isEmptyJson(result) && active.get()) {
                            TaskExecutor.getInstance().post(new RunnableTask(() -> {
                                if (bridgeListener != null && adListener != null) {
                                    bridgeListener.isReady(new WeakReference<>(webView), adListener.isBlockingEnabled(), result);
                                }
                            }));
                        }
                        scheduleEntriesPoll(nextPollDelay());
                    }));
                } catch (Exception ignored) {
                }
            });
        }, delay, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    private long nextPollDelay() {
        // With integer steps of 20, calls 0 to 19 use index 0, calls 20 to 39 use index 1, and so
        // on, capped at the last entry.
        int pollCycle = (int) Math.floor((double) pollCount++ / 20L);
        // Takes the smaller value between pollCycle and retryDelays.length-1.
        // If it exceeds the bounds of retryDelays array, it uses the last value.
        int idx = Math.min(pollCycle, Constants.retryDelays.length - 1);
        return Constants.retryDelays[idx];
    }

    public void restart() {
        // The old WebView is released with its port closed through JavaScript. resetState(false)
        // keeps the script, cancels pending tasks, clears the counters and calls onDestroy.
        releaseWebView(true);
        resetState(false);
    }

    private void resetState(boolean all) {
        if (all) {
            this.script = null;
        }
        active.set(true);
        stopped.set(false);
        messageReceived.set(false);
        // Marks the bridge active again but does not restart the executor. Once stop or onEvent
        // has shut it down, later scheduling still returns early.
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).cancel(true);
        }
        pendingTasks.clear();
        pollCount = 0;
        attemptCount = 0;
        if (bridgeListener != null) {
            bridgeListener.onDestroy();
        }
    }

    public void start(AdAdapter2 adHandler) {
        // adListener must be set before attachHierarchyListener, which reads its view group. For
        // formats other than BANNER, WebViews come later through attachView or onWebViewReady.
        this.adListener = adHandler;
        loadScript();
        if (AdFormat.BANNER == adFormat) {
            attachHierarchyListener();

            // An ad that is already loaded and ready may hold its WebView before the listener sees
            // any child added, so the tree is searched directly.
            if (active.get() && script != null && adHandler.getAdViewGroup() != null && adHandler.isReady()) {
                WebView webView = WebUtils.findWebViewIn(adHandler.getAdViewGroup());
                if (webView != null) {
                    notifyAdLoaded(webView);
                    attachWebView(webView);
                }
            }
        }
    }

    public void destroy() {
        // Clears all state including the script, loads the script again, notifies onStart, and
        // then retries on the current webView. If that field is null, swapWebView returns false
        // and nothing is evaluated.
        resetState(true);
        loadScript();

        if (bridgeListener != null) {
            bridgeListener.onStart();
        }

        isReadyToEvaluate(webView);
    }

    /**
     * Tries to find a WebView inside this View.
     */
    public boolean attachView(View view) {
        if (view == null || !active.get() || TextUtils.isEmpty(script)) {
            return false;
        }
        // findWebViewIn may return null, which swapWebView turns into false.
        return attachWebView(WebUtils.findWebViewIn(view));
    }

    private boolean attachWebView(WebView webView) {
        if (!swapWebView(webView)) {
            return false;
        }

        // The first readiness check waits nextRetryDelay, which also advances attemptCount.
        if (pollingEnabled) {
            checkWebViewReady(webView, 0, nextRetryDelay());
        } else {
            scheduleEvaluation(webView);
        }
        return true;
    }

    /**
     * Set up Port for modern messaging.
     */
    private void requestPort() {
        // The flags are checked again because this runs on the executor after a delay.
        if (webView == null || !active.get() || stopped.get()) return;

        WebMessagePort[] channel = webView.createWebMessageChannel();
        if (channel == null || channel.length < 2) {
            // A failed channel is retried after 100 ms, at most five times. portAttempts resets
            // only in closePorts.
            if (portAttempts < 5) {
                portAttempts++;
                TaskExecutor.getInstance().scheduleDelayed(new RunnableTask(this::schedulePortSetup), 100L, TimeUnit.MILLISECONDS);
            }
            return;
        }

        // Any earlier pair is closed before the new one is stored, which also resets portAttempts
        // to zero.
        closePorts();
        messagePort = channel[0];
        remotePort = channel[1];

        // The page receives remotePort with the ge_request message. Its replies come back on
        // messagePort and are handled by WebViewBridgeMessageCallback, which is bound to a
        // SafeHandler for the main thread.
        WebMessage requestMessage = new WebMessage("ge_request", new WebMessagePort[]{remotePort});
        webView.postWebMessage(requestMessage, Uri.EMPTY);

        messagePort.setWebMessageCallback(new WebViewBridgeMessageCallback(this), new SafeHandler(ThreadType.MAIN));
    }

    /**
     * Push res back to the host via the bridgeListener.
     *
     * @param response the JSON string
     */
    private void handleMessage(String response) {
        try {
            // Because a return inside try still runs the finally block, scheduleEntryCheck runs
            // even when this guard exits early.
            if (webView == null || !active.get() || stopped.get() || bridgeListener == null) {
                return;
            }

            messageReceived.set(true);
            applyUserAgent(webView);

            // A script that returns nothing or returns null yields the string "null" or null, and
            // is reported with a null location.
            if (response == null || response.equalsIgnoreCase("null")) {
                bridgeListener.reportModuleResult(new WeakReference<>(webView), null, true);
                return;
            }

            JSONObject json = new JSONObject(response);
            // A missing location is reported as an empty string.
            String location = json.optString("location", "");

            bridgeListener.reportModuleResult(new WeakReference<>(webView), location, true);
            JSONArray entries = json.optJSONArray("entries");
            if (entries != null) {
                TaskExecutor.getInstance().post(new RunnableTask(() -> {
                    if (bridgeListener != null && adListener != null) {
                        bridgeListener.checkData(new WeakReference<>(webView), adListener.isBlockingEnabled(), entries);
                    }
                }));
            }
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        } finally {
            // Port setup or polling starts after every result, including one whose JSON failed to
            // parse.
            scheduleEntryCheck();
        }
    }

    /**
     * Calls onAdLoaded on the ad listener and onStop on the bridge listener, skipping whichever
     * one is null.
     */
    private void notifyAdLoaded(Object webView) {
        if (adListener != null) {
            adListener.onAdLoaded(webView);
        }

        if (bridgeListener != null) {
            bridgeListener.onStop();
        }

    }

    private void deliverEntries(String entry) {
        AdUtils.runSafely(() -> {
            if (entry == null || !active.get() || webView == null || bridgeListener == null) {
                return;
            }

            // A single reported entry is sent with a null location and false, unlike the true that
            // handleMessage sends for a script result.
            bridgeListener.reportModuleResult(new WeakReference<>(webView), null, false);
            Set<String> urls = new HashSet<>();
            urls.add(entry);

            TaskExecutor.getInstance().post(new RunnableTask(() -> {
                if (bridgeListener != null && adListener != null) {
                    bridgeListener.checkStates(new WeakReference<>(webView), adListener.isBlockingEnabled(), urls);
                }
            }));
        });

    }

    /**
     * Starts port setup or entry polling, then notifies the listener to pause after two seconds.
     */
    private void scheduleEntryCheck() {
        // Nothing is scheduled while SDK initialisation has not succeeded.
        if (AdSdkManager.instance.isInitNotSucceeded()) {
            return;
        }

        if (webView == null) {
            return;
        }

        if (isVersionSupported()) {
            schedulePortSetup();
        } else {
            scheduleEntriesPoll(0);
        }

        // Each call replaces the stored future, so stop can only cancel the latest onPause
        // notification.
        entriesFuture = TaskExecutor.getInstance().scheduleBackground(new RunnableTask(() -> {
            if (bridgeListener != null) {
                bridgeListener.onPause();
            }
        }), 2L, TimeUnit.SECONDS);
    }

    /**
     * Runs on the caller's thread and returns false when either listener is missing.
     */
    public boolean notifyEntries(Set<String> entries) {
        if (bridgeListener != null && adListener != null) {
            return bridgeListener.checkStates(new WeakReference<>(webView), adListener.isBlockingEnabled(), entries);
        }
        return false;
    }

    public void onWebViewReady(WebView webView) {
        // Only a different WebView, seen while the bridge is active, triggers a reset. The reset
        // keeps the script, so isReadyToEvaluate can attach the new view at once.
        if (isNewWebView(webView)) {
            resetState(false);
            notifyAdLoaded(webView);
            isReadyToEvaluate(webView);
        }
    }
}
