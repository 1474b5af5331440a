/*
 * Tracks one ad view's lifecycle inside a WebView and turns its events into report requests on the
 * shared AdRequestQueue. init builds the AdContextHolder (adParams) that later steps fill in.
 * onLoad runs prepareAd once to send the impression. Redirects and in-flight requests go through
 * onRequest, which chains fetchUrl, resolveTag, fetchHtml, interceptor enrichment and sendAd, each
 * step handing control on by posting a RunnableTask. Requests are held in pendingSends while
 * isDucAllowed() is true, and sample reports also until onSignalsReady or a redirect; flushPending
 * releases them, and destroy drops references and unsubscribes observers.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call init before the WebViewListener callbacks: adParams is null until then, and onLoad,
 * fetchUrl and onSessionEnd use it directly.
 */
public class AdEventSource implements WebViewListener {

    public final AdFormat adFormat;
    public Object adView;
    public JSONObject adJson;
    public Stoppable listener;
    public EventBus eventBus;
    public final boolean isPrerendered;
    /**
     * When true on a non-prerendered redirect, onLoad also schedules HTML and tag lookups after
     * the sample attempt.
     */
    public final AtomicBoolean isSampling;
    /**
     * Set only by onSignalsReady; once true, sample reports are sent at once instead of waiting,
     * unless isDucAllowed() still holds them.
     */
    public AtomicBoolean isUserConsumed;
    public final Boolean hideBannerOnLoad;
    public EventBusParams<Object> userConsumedObserver;
    /**
     * Lets prepareAd run on the first onLoad only; destroy clears it, resetFlags does not.
     */
    public final AtomicBoolean isLoadStarted = new AtomicBoolean(false);
    public final AtomicBoolean isSampleSent = new AtomicBoolean(false);
    public final AtomicBoolean isRequestInFlight = new AtomicBoolean(false);
    /**
     * Makes stopAd act once; later calls just post their callback until resetFlags clears it.
     */
    public final AtomicBoolean isStopping = new AtomicBoolean(false);
    /**
     * While true, further fetchHtml callers queue in htmlCallbacks instead of evaluating script
     * again, and the script result releases them together; isTagFetching does the same for
     * resolveTag.
     */
    public final AtomicBoolean isHtmlFetching = new AtomicBoolean(false);
    public final AtomicBoolean isTagFetching = new AtomicBoolean(false);
    /**
     * Set after the first impression is sent; only then does onRevenueExtracted push revenue data
     * into adParams directly.
     */
    public final AtomicBoolean isParamsReady = new AtomicBoolean(false);
    public AdAdapter2 adInfo;
    /**
     * Read from the block-list feature "duc" by initDuc at construction and on reset; together
     * with isConsumed it decides isDucAllowed().
     */
    public AtomicBoolean ducEnabled;
    public SynchronizedList<RunnableTask> tagCallbacks = new SynchronizedList<>();
    public SynchronizedList<RunnableTask> htmlCallbacks = new SynchronizedList<>();
    /**
     * Requests held back by the gating in sendAdWithSample and sendImpression; flushPending sends
     * them in insertion order and empties the list.
     */
    public SynchronizedList<AdRequest2> pendingSends = new SynchronizedList<>();
    public AdType2 adListener;
    public ParamsEnricher interceptor;
    public AdContextHolder adParams;
    /**
     * Set by onUserConsumed when the scope-wide APP_ON_USER_CONSUMED event arrives; nothing here
     * clears it, so once true isDucAllowed() stays false.
     */
    public AtomicBoolean isConsumed = new AtomicBoolean(false);
    public final long timeoutMs = 150L;
    public EventBusParams<JSONObject> revenueObserver = null;
    public EventBusParams<HighCpmMonitor.HighCpmIncidentInfo> highCpmObserver = null;


    /**
     * Subscribes to revenue and high-CPM events on the given bus right away, before init has
     * created adParams, so these handlers can run while the holder is still null;
     * onRevenueExtracted checks for that.
     */
    public AdEventSource(AdFormat adFormat, Object adView, EventBus eventBus, boolean isPrerendered, boolean isSampling, boolean hideBannerOnLoad, JSONObject adJson) {
        this.adFormat = adFormat;
        this.adView = adView;
        this.eventBus = eventBus;
        this.isPrerendered = isPrerendered;
        this.isSampling = new AtomicBoolean(isSampling);
        this.isUserConsumed = new AtomicBoolean(false);
        this.hideBannerOnLoad = hideBannerOnLoad;
        this.adJson = adJson;
        initDuc();

        this.revenueObserver = new EventBusParams<>(AdEventType2.ON_REVENUE_EXTRACTED, this::onRevenueExtracted);

        this.highCpmObserver = new EventBusParams<>(AdEventType2.ON_HIGH_CPM_INCIDENT, this::onHighCpmIncident);

        this.eventBus.subscribeData(this.revenueObserver);
        this.eventBus.subscribeData(this.highCpmObserver);
    }

    /**
     * Always records the latest revenue JSON in adJson, which applyAdParams copies into adParams;
     * the holder itself is updated here only once isParamsReady is set, after requestParams has
     * sent the impression.
     */
    public Unit onRevenueExtracted(JSONObject jsonObject) {
        try {
            this.adJson = jsonObject;
            if (this.adParams != null) {
                if (this.isParamsReady.get()) {
                    adParams.setRevenueData(jsonObject);
                }
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }

        return Unit.INSTANCE;
    }

    /**
     * Copies format, revenue and adapter details into adParams; with no adInfo only the counter,
     * formats and revenue are set. The two adUnitId calls run in order, with the adapter's
     * getAdUnitId last.
     */
    public final void applyAdParams() {
        if (adParams != null) {
            adParams.adFormatCounter(adListener);
            adParams.parentAdFormat(this.adFormat);
            adParams.adFormat(this.adFormat);
            adParams.setRevenueData(adJson);
            if (adInfo != null) {
                adParams.adUnitId(adInfo.getPlacementId());
                adParams.buildThresholdParams(adInfo.getAdSize());
                adParams.setAdNetwork(adInfo.getAdSdk());
                adParams.mediator(adInfo.getMediatorSdk());
                adParams.adUnitId(adInfo.getAdUnitId());
            }
        }
    }

    /**
     * Does the work on TaskExecutor: builds extras from the live WebView, publishes
     * ON_PARAMS_READY, then sends the impression. isParamsReady is set only if neither step throws
     * JSONException. The WebView reference is checked again inside the task because it may be
     * collected before the task runs.
     */
    public final void requestParams(WeakReference<WebView> adView) {
        if (adView != null && adView.get() != null && adParams != null) {
            TaskExecutor.getInstance().post(new RunnableTask(() -> {
                if (adView != null && adView.get() != null) {
                    if (adInfo != null) {
                        adParams.setExtras(adInfo.buildParams(adView.get()));
                        try {
                            eventBus.publish(AdEventType2.ON_PARAMS_READY, adParams);
                            sendImpression(adParams);
                            isParamsReady.set(true);
                        } catch (JSONException e) {
                            MibeFenLog.ignore(e);
                        }
                    }
                }
            }));
        }
    }

    /**
     * Excluded GAM creatives get nothing. Suppressed ads send no impression, but in debug mode
     * their filter data goes to the debug endpoint instead.
     */
    public final void prepareAd(WeakReference<WebView> weakWebView) {
        applyAdParams();
        if (!isExcludedAdUnit()) {
            if (!isAdSuppressed()) {
                requestParams(weakWebView);
            } else {
                boolean debugMode = AdSdkManager2.getDefaultInstance().isDebugMode();
                if (debugMode && adInfo != null) {
                    adParams.setAdParams(adInfo.getFilterData());
                    DebugEndpointRequest request = new DebugEndpointRequest(adParams, null, null);
                    AdRequestQueue.getInstance().sendRequest(request);
                }
            }
        }
    }

    /**
     * Returns silently unless the WebView, holder and adapter are present, the adapter is ready
     * and does not skip this holder, and the format qualifies for sampling. The final decision by
     * SampleAdDataHandler runs on the executor, then re-enters onRequest as a sample request with
     * no decisions, no redirect and a null callback.
     */
    public final void sendSample(WeakReference<WebView> weakWebView) {
        AdContextHolder adContextHolder = adParams;
        if (weakWebView == null || weakWebView.get() == null || adContextHolder == null || adInfo == null || adInfo.shouldSkip(adContextHolder) || !adInfo.isReady()) {
            return;
        }
        if (!AdUtils.shouldSampleAd(adFormat)) {
            return;
        }
        TaskExecutor.getInstance().post(new RunnableTask(() -> {
            if (SampleAdDataHandler.getInstance().shouldSendSample(adParams)) {
                onRequest(weakWebView, new ArrayList<>(), false, true, null);
            }
        }));
    }

    /**
     * Makes sure adParams has a tag before the callback runs, trying in order an existing tag, the
     * adapter's tag, then window.getTag() in the WebView. Callers arriving while a script lookup
     * is pending are parked in tagCallbacks and posted together when it answers.
     */
    public final void resolveTag(WeakReference<WebView> weakWebView, RunnableTask callback) {
        if (adParams != null && TextUtils.isEmpty(adParams.getTag())) {
            String tag = adInfo != null ? adInfo.getTag() : "";
            if (!TextUtils.isEmpty(tag)) {
                adParams.setTag(tag);
                TaskExecutor.getInstance().post(callback);
            } else if (weakWebView != null && weakWebView.get() != null && adInfo != null) {
                if (isTagFetching.get()) {
                    tagCallbacks.add(callback);
                    return;
                }
                isTagFetching.set(true);
                // evaluateJavascript returns its result as JSON text, parsed here as an object
                // with a tag field. Empty results, a missing tag and the literal "null" leave the
                // tag unset but still release the callbacks.
                AdUtils.runSafely(() -> weakWebView.get().evaluateJavascript("window.getTag();", new SafeValueCallback<>(value -> {
                    try {
                        if (adParams != null && !WebUtils.isEmptyJson(value)) {
                            JSONObject result = new JSONObject(value);
                            String jsonTag = result.optString("tag", "");
                            if (TextUtils.isEmpty(jsonTag) || jsonTag.equalsIgnoreCase("null")) {
                                //ignore empty tags and continue
                            } else {
                                adParams.setTag(jsonTag);
                                onTagExtracted(jsonTag);
                            }
                        }
                    } catch (JSONException e) {
                        MibeFenLog.ignore(e);
                    }
                    // The caller's own callback joins the queue so it is posted with the others;
                    // then the list is cleared and the flag dropped so the next lookup starts
                    // fresh.
                    tagCallbacks.add(callback);
                    for (int i = 0; i < tagCallbacks.size(); i++) {
                        TaskExecutor.getInstance().post(tagCallbacks.get(i));
                    }
                    tagCallbacks.clear();
                    isTagFetching.set(false);
                })));
            } else {
                TaskExecutor.getInstance().post(callback);
            }
        } else {
            TaskExecutor.getInstance().post(callback);
        }
    }

    /**
     * True only for GAM ads whose creative id is in the publisher config's creative id list; a
     * missing adapter, config or holder yields false.
     */
    public boolean isExcludedAdUnit() {
        final AdSdkManager instance = AdSdkManager.INSTANCE;
        boolean isExcluded = adInfo != null && adInfo.getAdSdk() == AdSdk.GAM && instance.getPublisherConfig() != null &&
                adParams != null &&
                instance.getPublisherConfig().getCreativeIds().contains(adParams.getCreativeId());
        return isExcluded;
    }

    public void initDuc() {
        this.ducEnabled = new AtomicBoolean(AppConfig.INSTANCE.getBlockListConfig().isFeatureEnabled("duc"));
    }

    public void onDestroy() {

    }

    /**
     * Only re-reads the duc feature flag; the per-request flags are cleared separately by
     * resetFlags.
     */
    public void reset() {
        initDuc();
    }

    /**
     * Sends held requests in insertion order and empties the list; callers decide when gating no
     * longer applies (onSignalsReady, onUserConsumed, destroy).
     */
    public void flushPending() {
        pendingSends.size();
        for (int i = 0; i < pendingSends.size(); i++) {
            AdRequestQueue.getInstance().sendRequest(pendingSends.get(i));
        }
        pendingSends.clear();
    }

    /**
     * Undoes hideBanner after a redirect report, but only when the view is still INVISIBLE and the
     * primary flag is unset; a view in any other visibility state is left alone.
     */
    public void showBanner() {
        if (adFormat == AdFormat.BANNER && !AdSdkManager.INSTANCE.isPrimaryFlagSet()) {
            AdUtils.runSafely(() -> {
                if (adInfo != null && adInfo.getAdViewGroup() != null && adInfo.getAdViewGroup().getVisibility() == View.INVISIBLE) {
                    adInfo.getAdViewGroup().setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void onAttach() {
        onDestroy();
        hideBanner();
    }

    /**
     * Nulls the observer after unsubscribing, so a second call, such as the one from destroy, does
     * nothing.
     */
    public final void unregisterHighCpm() {
        if (eventBus != null && this.highCpmObserver != null) {
            eventBus.unsubscribeData(this.highCpmObserver);
            this.highCpmObserver = null;
        }
    }

    /**
     * Reports each high-CPM incident with the current holder; any exception from building or
     * queueing the request is logged and ignored.
     */
    public Unit onHighCpmIncident(HighCpmMonitor.HighCpmIncidentInfo info) {
        try {
            ReportRequest2 request = new ReportRequest2(info, adParams);
            AdRequestQueue.getInstance().sendRequest(request);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return Unit.INSTANCE;

    }

    public AdContextHolder getAdParams() {
        return adParams;
    }

    public void setAdListener(AdType2 googleAdListener) {
        adListener = googleAdListener;
    }

    /**
     * The user-consumed observer goes on the SDK-wide scope rather than this ad's eventBus, which
     * is why destroy unsubscribes it there. If the primary flag is already set, the banner is
     * hidden at once.
     */
    public void init(String adType, AdAdapter2 adInfo, AdType2 googleAdListener, ParamsEnricher interceptor) {
        setAdInfo(adInfo);
        adParams = new AdContextHolder(adInfo.getAdUnitId(), adInfo.getAdSdk());
        adParams.adFormat(this.adFormat);
        adParams.setAdNetwork(adInfo.getAdSdk());
        adListener = googleAdListener;
        this.interceptor = interceptor;
        this.userConsumedObserver = new EventBusParams<>(AdEventType2.APP_ON_USER_CONSUMED, this::onUserConsumed);
        AdSdkManager.INSTANCE.getScope().subscribeData(this.userConsumedObserver);
        if (AdSdkManager.INSTANCE.isPrimaryFlagSet()) {
            hideBanner();
        }
    }

    @Override
    public void copyParams() {
        // Replaces adParams with a new holder built from the current one, so later setters act on
        // the new instance rather than on the object handed out before.
        adParams = new AdContextHolder(adParams);
    }

    @Override
    public void resetFlags() {
        // Clears the per-request flags so sampling, in-flight tracking and stopAd work again for a
        // new ad in the same view; isLoadStarted stays set.
        isSampleSent.set(false);
        isRequestInFlight.set(false);
        isStopping.set(false);
    }

    /**
     * Fills the location only if it is empty: window.location.href from the page first, falling
     * back to WebView.getUrl() when the script returns an empty string. The callback is posted in
     * each branch shown, including when destroy has nulled adParams meanwhile.
     */
    public final void fetchUrl(final WeakReference<WebView> weakWebView, RunnableTask callback) {
        if ((weakWebView != null && weakWebView.get() != null) && TextUtils.isEmpty(adParams.getLocation())) {
            AdUtils.runSafely(() -> weakWebView.get().evaluateJavascript("window.location.href", new SafeValueCallback<>(value -> {
                if (adParams == null) {
                    // Avoid NPE if destroyed meanwhile
                    TaskExecutor.getInstance().post(callback);
                    return;
                }
                // Use WebView Url if value is empty
                if (!TextUtils.isEmpty(value)) {
                    adParams.location(value);
                } else {
                    adParams.location(weakWebView.get().getUrl());
                }
                TaskExecutor.getInstance().post(callback);
            })));
        } else {
            TaskExecutor.getInstance().post(callback);
        }
    }

    /**
     * Final step of the request chain. The enriched holder's tag, HTML and location are copied
     * back into adParams along with fresh extras. A sample request sends adParams itself and
     * stores it as a sample on success. Otherwise a copy keeping the impression id carries the
     * first decision's blocking info, so that info is set on the copy, not on adParams. Exclusion,
     * suppression, an empty decision list or a JSONException return without posting
     * requestCallback.
     */
    public final void sendAd(WeakReference<WebView> weakWebView, List<AdDecision> decisions, boolean isRedirect, boolean isSampleRequest, AdContextHolder adContextHolder, RunnableTask requestCallback) {
        if (isExcludedAdUnit() || isAdSuppressed()) {
            return;
        }
        if (weakWebView == null || weakWebView.get() == null || adInfo == null || adParams == null) {
            TaskExecutor.getInstance().post(requestCallback);
            return;
        }
        adParams.setExtras(adInfo.buildParams(weakWebView.get()));
        adParams.setTag(adContextHolder.getTag());
        adParams.setHtml(adContextHolder.getAdHtml());
        adParams.location(adContextHolder.getLocation());
        try {
            if (isSampleRequest) {
                sendAdWithSample(isRedirect, true, adParams);
            } else {
                if (decisions.isEmpty()) return;
                AdContextHolder params = new AdContextHolder(adParams, adParams.getImpressionId());
                params.setBlockingInfo(decisions.get(0).toBlockingInfo());
                sendAdWithSample(isRedirect, false, params);
            }
            TaskExecutor.getInstance().post(requestCallback);
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
    }

    /**
     * Posts the callback at once if the holder is gone, HTML is already known, or the WebView or
     * adapter is missing. Otherwise it uses the adapter's HTML, or runs window.getHtml() with the
     * same shared-lookup queue as resolveTag.
     */
    public final void fetchHtml(final WeakReference<WebView> weakWebView, RunnableTask callback) {
        if (adParams == null || !(TextUtils.isEmpty(adParams.getAdHtml()) && weakWebView != null && weakWebView.get() != null && adInfo != null)) {
            TaskExecutor.getInstance().post(callback);
            return;
        }

        if (isHtmlFetching.get()) {
            htmlCallbacks.add(callback);
            return;
        }

        String html = adInfo.getHtml();
        if (!TextUtils.isEmpty(html)) {
            adParams.setHtml(html);
            TaskExecutor.getInstance().post(callback);
        } else {
            isHtmlFetching.set(true);
            AdUtils.runSafely(() -> weakWebView.get().evaluateJavascript("window.getHtml();", new SafeValueCallback<>(value -> {
                try {
                    if (!WebUtils.isEmptyJson(value)) {
                        JSONObject result = new JSONObject(value);
                        String jsonHtml = result.optString("html");
                        // optString without a default yields an empty string for a missing key,
                        // and that is stored as HTML; only the literal "null" is skipped.
                        if (adParams != null && !jsonHtml.equalsIgnoreCase("null")) {
                            adParams.setHtml(jsonHtml);
                        }
                    }
                } catch (JSONException e) {
                    MibeFenLog.ignore(e);
                }
                htmlCallbacks.add(callback);
                for (int i = 0; i < htmlCallbacks.size(); i++) {
                    TaskExecutor.getInstance().post(htmlCallbacks.get(i));
                }
                htmlCallbacks.clear();
                isHtmlFetching.set(false);
            })));
        }
    }

    /**
     * True while the duc feature is on and the user-consumed event has not arrived; while true,
     * impressions and reports are held in pendingSends and onSignalsReady does not flush them.
     */
    public boolean isDucAllowed() {
        return ducEnabled.get() && !isConsumed.get();
    }

    public void setAdInfo(AdAdapter2 ad) {
        adInfo = ad;
    }

    @Override
    public void setListener(Stoppable stoppable) {
        listener = stoppable;
    }

    public void addSignal(HeaderBiddingProperties properties) {
        if (adParams != null) {
            adParams.setHeaderBidProperties(properties);
        }
    }

    /**
     * Returns the filter data's advertiser-whitelisted flag. When true, prepareAd skips the
     * impression and onRequest and sendAd return early. No adapter or filter data means not
     * suppressed.
     */
    public boolean isAdSuppressed() {
        if (adInfo != null) {
            AdFilterData filterData = adInfo.getFilterData();
            if (filterData != null) {
                return filterData.isAdvertiserWhitelisted();
            }
        }
        return false;
    }

    @Override
    public void onLoad(WeakReference<WebView> weakWebView, String url, boolean isRedirect) {
        if (!TextUtils.isEmpty(url)) {
            adParams.location(url);
        }
        if (!isLoadStarted.get()) {
            isLoadStarted.set(true);
            prepareAd(weakWebView);
        }
        if (isRedirect) {
            if (isPrerendered) {
                fetchHtml(weakWebView, new RunnableTask(() -> {
                }));
                resolveTag(weakWebView, new RunnableTask(() -> {
                    sendSample(weakWebView);
                }));
            } else {
                sendSample(weakWebView);
                if (isSampling.get()) {
                    TaskExecutor.getInstance().post(new RunnableTask(() -> {
                        fetchHtml(weakWebView, new RunnableTask(() -> {
                        }));
                        resolveTag(weakWebView, new RunnableTask(() -> {

                        }));
                    }));
                }
            }
        }
    }

    /**
     * Banners created with hideBannerOnLoad are made INVISIBLE, which keeps their layout space,
     * until showBanner restores them. The field comes from a primitive, so unboxing it cannot
     * fail.
     */
    public void hideBanner() {
        if (adFormat == AdFormat.BANNER && hideBannerOnLoad) {
            AdUtils.runSafely(() -> {
                if (adInfo != null && adInfo.getAdViewGroup() != null) {
                    adInfo.getAdViewGroup().setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onSignalsReady(SafeSet<String> signalNameSet) {
        if (adParams != null) {
            adParams.addUrls(signalNameSet.snapshot());
        }
        isUserConsumed.set(true);
        if (isDucAllowed()) {
            return;
        }
        flushPending();
    }

    @Override
    public void onTag(WeakReference<WebView> weakWebView, String tag) {
        if (adParams != null) {
            adParams.setTag(tag);
            sendSample(weakWebView);
        }
    }

    @Override
    public void onRequest(WeakReference<WebView> weakWebView, List<AdDecision> decisions, boolean isRedirect, boolean isSampleRequest, RunnableTask requestCallback) {
        if (isExcludedAdUnit() || isAdSuppressed()) {
            return;
        }
        if (weakWebView == null || weakWebView.get() == null) {
            TaskExecutor.getInstance().post(requestCallback);
            return;
        }

        if (isRedirect) {
            hideBanner();
        }

        RunnableTask tagCallback = new RunnableTask(() -> {
            //finalize with all content present
            RunnableTask sendCallback = new RunnableTask(() -> {
                sendWithInterceptor(weakWebView, decisions, isRedirect, isSampleRequest, adParams, requestCallback);
            });
            resolveTag(weakWebView, sendCallback);
        });

        fetchUrl(weakWebView, tagCallback);
    }

    /**
     * A tag found in the page is pushed back into the adapter, then the adapter's current filter
     * data is published on this ad's bus.
     */
    public final void onTagExtracted(String tag) {
        if (adInfo != null) {
            adInfo.setTag(tag);
            AdFilterData filterData = adInfo.getFilterData();
            if (eventBus != null && filterData != null) {
                eventBus.publish(AdEventType2.ON_AD_FILTER_DATA_EXTRACTED, filterData);
            }
        }
    }

    /**
     * Runs once until resetFlags. It notifies the listener, then releases the adapter for
     * non-banner ads, while banners have their WebView blanked on the runSafely path. The WebView
     * is checked again inside because it may be collected in between.
     */
    public final void stopAd(WeakReference<WebView> weakWebView, RunnableTask callback) {
        if (isStopping.get()) {
            TaskExecutor.getInstance().post(callback);
            return;
        }
        isStopping.set(true);
        if (listener != null) {
            listener.onStop();
        }
        if (adFormat != AdFormat.BANNER) {
            if (adInfo != null) {
                adInfo.release();
            }
            TaskExecutor.getInstance().post(callback);
            return;
        }
        if (weakWebView == null || weakWebView.get() == null) {
            TaskExecutor.getInstance().post(callback);
            return;
        }
        AdUtils.runSafely(() -> {
            if (weakWebView == null || weakWebView.get() == null) {
                TaskExecutor.getInstance().post(callback);
                return;
            }

            clearWebView(weakWebView, callback);
        });
    }

    /**
     * Sample requests skip the HTML fetch and go straight to enrichment (when an interceptor is
     * set) and sendAd. Other requests first fetch HTML into adContextHolder, and sendAd gets a new
     * callback: on a redirect it stops the ad, passing requestCallback on to stopAd, then shows
     * the banner; for a non-redirect requestCallback is not used.
     */
    public final void sendWithInterceptor(WeakReference<WebView> weakWebView, List<AdDecision> decisions, boolean isRedirect, boolean isSampleRequest, AdContextHolder adContextHolder, RunnableTask requestCallback) {
        if (isSampleRequest) {
            if (interceptor != null) {
                interceptor.enrich(adContextHolder, p -> sendAd(weakWebView, decisions, isRedirect, isSampleRequest, p, requestCallback));
                return;
            }
            sendAd(weakWebView, decisions, isRedirect, isSampleRequest, adContextHolder, requestCallback);
            return;
        }
        fetchHtml(weakWebView, new RunnableTask(() -> {
            if (adParams != null) {
                adContextHolder.setHtml(adParams.getAdHtml());
            }
            // After a redirect has been reported, stop the ad and restore the banner
            if (interceptor != null) {
                interceptor.enrich(adContextHolder, p -> sendAd(weakWebView, decisions, isRedirect, isSampleRequest, p, new RunnableTask(() -> {
                    if (isRedirect) {
                        stopAd(weakWebView, requestCallback);
                        showBanner();
                    }
                })));
                return;
            }
            sendAd(weakWebView, decisions, isRedirect, isSampleRequest, adContextHolder, new RunnableTask(() -> {
                if (isRedirect) {
                    stopAd(weakWebView, requestCallback);
                    showBanner();
                }
            }));
        }));
    }

    @Override
    public void onSessionEnd() {
        adParams.reloadDefaults();
    }

    /**
     * Marks the ad format's impression state as SUCCESS_IMPRESSION on the dashboard data and, in
     * debug mode, logs the response details; a null holder only skips the state update and logs
     * blanks.
     */
    public void trackResponse(AdContextHolder details) {
        Object networkOption = null;
        if (details != null) {
            networkOption = details.getAdFormat();
        }

        if (networkOption != null) {
            ((ConcurrentHashMap) DashboardData.INSTANCE.getImpressionStates()).put(networkOption, IntegrationStatus.SUCCESS_IMPRESSION);
        }
        if (AdSdkManager.INSTANCE.isDebugMode()) {
            MibeFenLog.info("New Ad Response Monitored - \n Impression UUID: " + ((details != null) ? details.getImpressionId() : "") + "\n AdNetwork: " + ((details != null) ? details.getAdNetwork() : "") + "\n AdFormat: " + ((networkOption == null) ? "" : networkOption) + "\n AdUnitId: " + ((details != null) ? (details.getAdUnitId()) : "") + "\n CreativeId: " + ((details != null) ? details.getCreativeId() : "") + "\n AdView Object HashCode: " + ((this.adView != null) ? adView.hashCode() : ""));

        }
    }

    @Override
    public void onRequestInFlight(WeakReference<WebView> weakWebView, List<AdDecision> decisions, RunnableTask callback) {
        isRequestInFlight.set(true);
        onRequest(weakWebView, decisions, true, false, callback);
    }

    /**
     * Routing, traced: with duc gating active the request is held; otherwise a redirect or an
     * earlier onSignalsReady sends it now, and anything else is held until flushPending. The third
     * constructor flag is true for instances that are not WebViewAd. The success callback saves
     * the holder as a sample only when saveSample is set.
     */
    public final void sendAdWithSample(boolean isRedirect, boolean saveSample, AdContextHolder adParams) throws JSONException {
        if (adInfo != null) {
            adParams.setAdParams(adInfo.getFilterData());
        }
        final ReportRequest4 request = new ReportRequest4(isRedirect, saveSample, !(this instanceof WebViewAd), adParams, DefaultSuccessResponse.class, (source, payload, response) -> {
            if (saveSample) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(adParams);
            }
        });
        if (isDucAllowed()) {
            pendingSends.add(request);
        } else if (isUserConsumed.get() || isRedirect) {
            AdRequestQueue.getInstance().sendRequest(request);
        } else {
            pendingSends.add(request);
        }
    }

    /**
     * Unlike sendAdWithSample, an impression is not held for onSignalsReady; it waits only while
     * isDucAllowed() is true. Sending it directly also records the success state via
     * trackResponse, while held impressions are later flushed without it.
     */
    public final void sendImpression(AdContextHolder adParams) throws JSONException {
        if (adInfo != null) {
            adParams.setAdParams(adInfo.getFilterData());
        }
        final InitRequest request = new InitRequest(adParams, DefaultSuccessResponse.class, (source, payload, response) -> {

        });
        if (isDucAllowed()) {
            pendingSends.add(request);
        } else {
            trackResponse(adParams);
            AdRequestQueue.getInstance().sendRequest(request);
        }
    }

    /**
     * Replaces the page with an empty document whose only script defines AFMA_updateActiveView
     * returning null, then posts the callback without waiting for the load. The reference must be
     * live; stopAd checks it first.
     */
    public void clearWebView(final WeakReference<WebView> weakWebView, RunnableTask postCallback) {
        weakWebView.get().loadDataWithBaseURL("about:blank", "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>", "text/html", "UTF-8", null);
        TaskExecutor.getInstance().post(postCallback);
    }

    @Override
    public void onRefresh(WeakReference<WebView> weakWebView) {
        onDestroy();
        if (isRequestInFlight.get()) {
            return;
        }
        stopAd(weakWebView, null);
    }

    @Override
    public void onAdTimeout(long timeout) {
        if (interceptor != null) {
            interceptor.enrich(adParams, p -> {
                try {
                    sendTimeout(timeout, p);
                } catch (Exception e) {
                    MibeFenLog.ignore(e);
                }
            });
        } else {
            sendTimeout(timeout, adParams);
        }
    }

    public final void sendTimeout(long timeout, AdContextHolder adParams) {
        AdRequestQueue.getInstance().sendRequest(new ReportRequest3(timeout, adParams));
    }

    @Override
    public void onClickThreshold(ClickThresholdData.ClickThresholdItem clickThresholdItem) {
        if (interceptor != null) {
            interceptor.enrich(adParams, p -> {
                try {
                    sendClickThreshold(clickThresholdItem, p);
                } catch (Exception e) {
                    MibeFenLog.ignore(e);
                }
            });
        } else {
            sendClickThreshold(clickThresholdItem, adParams);
        }
    }

    public final void sendClickThreshold(ClickThresholdData.ClickThresholdItem clickThresholdItem, AdContextHolder adParams) {
        AdRequestQueue.getInstance().sendRequest(new ClickThresholdReportRequest(clickThresholdItem, adParams));
    }

    @Override
    public void onAdEvent(String event) {
        if (adParams == null) {
            return;
        }
        adParams.eventValue(event);
        AdRequestQueue.getInstance().sendRequest(new ReportRequest(adParams));
    }

    /**
     * Second half of the flush handshake: pending requests go out here only if onSignalsReady has
     * already run; otherwise that later call flushes them, since isDucAllowed() is now false.
     */
    public Unit onUserConsumed(Object o) {
        isConsumed.set(true);
        if (isUserConsumed.get()) {
            flushPending();
        }
        return Unit.INSTANCE;
    }

    @Override
    public void destroy() {
        if (pendingSends.size() > 0 && !isDucAllowed()) {
            flushPending();
        }
        adView = null;
        listener = null;
        adInfo = null;
        isSampleSent.set(false);
        isRequestInFlight.set(false);
        adParams = null;
        interceptor = null;
        isLoadStarted.set(false);
        AdSdkManager.INSTANCE.getScope().unsubscribeData(userConsumedObserver);
        userConsumedObserver = null;
        unregisterHighCpm();
        if (eventBus != null) {
            eventBus = null;
        }
        pendingSends.clear();
    }

    @Override
    public void sendAmazonPrice(JSONObject adObject) {
        try {
            JSONObject amazon = new JSONObject();
            amazon.put("amznp", JsonUtils.findJsonValueFast(adObject, "amznp"));
            amazon.put("imp_id", this.adParams.getImpressionId());
            AnalyticsReporter.logEventWithParams(ErrorReason.AMZNP, amazon.toString(), this.adParams);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }

    }
}
