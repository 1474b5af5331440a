/*
 * Wraps an ad object of type T in a verification pipeline. The constructor takes the format, ad
 * object, publisher listener, bidding and unit id from MediationParams and creates the incident
 * reporter, URL block resolver, event bus and LTV flow. loadAd asks the adapter factory for
 * loadTask. getDisplayResult runs buildAdData, which drives the subclass hook and builds a
 * WebViewAd, and then processResponse, which turns the collected AdDecision values into a verified
 * or blocked AdResult and reports it. show then tears everything down. adAdapter, responseParser
 * and loadTask are dereferenced without checks, so they must be set before getDisplayResult.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.mibefen.sdk.engine.features.ltv.LtvAdFlow;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public abstract class AbstractAdLoader<T> implements AdAdapter {
    public final AdFormat format;
    public T data;
    public WebViewAd<T> responseHandler;
    public UrlBlockResolver blockRules;
    public ParamsEnricher tracker;
    public AHListener listener;
    public AdQualityTimeoutListener adConfig;
    public InAppBidding bidding;
    public MediatedAd adAdapter;
    public LtvAdFlow ltvFlow;
    public AdResult adResult;
    public final AdIncidentHandler eventReporter;
    public AdDataExtractor responseParser;
    public BaseAdapter loadTask;
    public final EventBus eventScope;
    public String placement;

    /**
     * The ad object is an unchecked cast to T, so a wrong type only fails where data is later
     * used. The dashboard entry is always keyed by AdFormat.NATIVE, whatever format the details
     * carry.
     */
    public AbstractAdLoader(MediationParams details) {
        this.format = details.getAdFormat();
        this.data = (T) details.getAdObject();
        this.eventReporter = new AdIncidentHandler();
        this.listener = details.getPublisherEvents();
        this.blockRules = new UrlBlockResolver();
        this.adResult = new AdResult(AdStateResult.UNKNOWN);
        this.bidding = details.getInAppBidding();
        this.placement = details.getMediationUnitId();
        this.eventScope = new EventBus(ScopeProvider.INSTANCE.getScope());
        this.ltvFlow = new LtvAdFlow();
        DashboardData.INSTANCE.getInitializationStates().put(AdFormat.NATIVE, IntegrationStatus.SUCCESS_INIT);
    }

    @Override
    public void setAdView(Object adRef) {
    }

    @Override
    public void notifyLoaded() {
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    /**
     * Called by buildAdData with data, after the LTV flow is registered and before
     * adAdapter.onAdLoaded.
     */
    public abstract void handleAdLoaded(T adObject);

    /**
     * Called through createMetadata, which afterwards overwrites the format, parent format and
     * unit id on the returned holder.
     */
    public abstract AdContextHolder buildMetadata(T adObject, JSONObject data);

    @Override
    public AdResult getLoadResult() {
        return adResult;
    }

    /**
     * Replaces adResult with a fresh UNKNOWN result, so the load result afterwards holds only what
     * processResponse merges in. An exception from either step is logged and ignored, and UNKNOWN
     * is returned. show always runs afterwards, so data, tracker, responseParser and listener are
     * null once this returns.
     */
    @Override
    public AdResult getDisplayResult() {
        adResult = new AdResult(AdStateResult.UNKNOWN);
        AdResult tempResult = new AdResult(AdStateResult.UNKNOWN);
        try {
            JSONObject metadata = buildAdData();
            tempResult = processResponse(metadata);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        show();
        return tempResult;
    }

    // Retries while the created adapter reports a pending redirect to another adapter
    public void loadAd(Object metadata, AdInstanceInfo identifier, String sdkVendor) {
        ScarBiddingRedirectData lastSource = null;
        // Creates at most five adapters. Each pass first releases the previous loadTask, so only
        // one adapter is held at a time. If the first adapter reports a pending redirect, the
        // identifier's vendor becomes AdSdk.NONE, sdkVendor becomes the redirect's adapter name,
        // and the next pass passes that redirect data as the renderer. The loop keeps whatever
        // adapter the last pass created.
        for (int attempt = 1; attempt <= 5; attempt++) {
            releaseBaseAdapter();
            AdNetworkParams defaultParams = createAdRequest(metadata, identifier, sdkVendor);
            // Null on the first pass; later passes carry the redirect data from the previous
            // adapter.
            defaultParams.setRenderer(lastSource);
            loadTask = AdNetworkAdapterFactory.instance.createAdapter(defaultParams);
            ScarBiddingRedirectData source = AdParamsKt.getAdParamsConfig(loadTask);
            // The loop continues only when consumePending returns true. A null redirect, or a
            // redirect that is not pending, leaves this adapter in loadTask.
            if (source != null && source.consumePending()) {
                identifier.setSdkVendor(AdSdk.NONE);
                sdkVendor = source.getAdapterName();
                lastSource = source;
            } else {
                break;
            }
        }
    }

    /**
     * adAdapter is dereferenced without a check, so an adapter must have been set. loadTask is
     * left alone here; it is released by releaseBaseAdapter.
     */
    @Override
    public void release() {
        adAdapter.release();
        if (responseHandler != null) {
            responseHandler.destroy();
        }
    }

    /**
     * Setting loadTask to null after release makes repeated calls from loadAd and show do nothing.
     */
    public final void releaseBaseAdapter() {
        if (loadTask != null) {
            loadTask.release();
            loadTask = null;
        }
    }

    /**
     * The LTV flow is created with a no-op callback and registered on eventScope before the
     * subclass hook and the adapter see data. The JSON extracted from data and the ad view wrapper
     * feeds both the WebViewAd and the returned metadata. The WebViewAd also takes the mediator
     * extra JSON from loadTask, so loadAd must have run first.
     */
    public JSONObject buildAdData() {
        ltvFlow.create(() -> Unit.INSTANCE);
        ltvFlow.registerParamsForNativeAds(eventScope);
        handleAdLoaded(data);
        adAdapter.onAdLoaded(data);
        ltvFlow.onAdLoaded(null);
        JSONObject metadata = responseParser.extractJson(data, adAdapter.getAdViewWrapper());
        responseHandler = new WebViewAd<>(
                createMetadata(data, metadata),
                adAdapter,
                tracker,
                format,
                data,
                eventScope,
                adConfig != null,
                false,
                loadTask.getParams().getMediatorExtraData().getJsonData());

        responseHandler.init(placement, adAdapter, adAdapter.getAdUnitConfig(), tracker);

        // A WebView is looked up only when the adapter has a view wrapper. It is handed over
        // through a WeakReference, so the handler does not keep the view strongly reachable.
        if(adAdapter.getAdViewWrapper() != null) {
            responseHandler.onRefresh(new WeakReference<>(WebUtils.findWebViewIn(adAdapter.getAdViewWrapper().getData())));
        }
        responseHandler.handleAdResponse(data, metadata);
        // The same JSON goes to processResponse, where getBlockReasons flattens it for a second
        // round of block-rule collection.
        return metadata;
    }

    /**
     * Full teardown. Most steps are null-guarded, so it tolerates partly built state. adResult is
     * not guarded; it is set in the constructor and again in getDisplayResult. loadTask is
     * released last but one, and the event bus is reset at the end.
     */
    @Override
    public void show() {
        if (responseHandler != null) {
            responseHandler.destroy();
        }
        if (adAdapter != null) {
            adAdapter.destroy();
        }
        if (ltvFlow != null) {
            ltvFlow.unregisterParamsForNativeAds(eventScope);
            ltvFlow.releaseResources();
        }
        data = null;
        bidding = null;
        blockRules = null;
        listener = null;
        if (adConfig != null) {
            adConfig.release();
            adConfig = null;
        }
        adResult.releaseResources();
        tracker = null;
        responseParser = null;
        releaseBaseAdapter();
        if (eventScope != null) {
            eventScope.reset();
        }
    }

    /**
     * Only ends the handler's session; nothing is released.
     */
    @Override
    public void dismiss() {
        if (responseHandler != null) {
            responseHandler.onSessionEnd();
        }
    }

    /**
     * Flattens contextData before collecting URL decisions. Null or unparsable JSON yields an
     * empty mutable set, so processResponse can always call addAll on the result.
     */
    public final Set<AdDecision> getBlockReasons(T adObject, JSONObject contextData) {
        if (contextData == null) {
            return new HashSet<>();
        }
        try {
            return blockRules.collectUrls(JsonUtils.toFlatJsonObject(contextData));
        } catch (JSONException e) {
            return new HashSet<>();
        }
    }

    public boolean isAdapterMissing(BaseAdapter adapter, String placementId) {
        return adapter == null;
    }

    /**
     * Called once per attempt in loadAd, so each attempt gets fresh params that share
     * eventReporter and eventScope. sdkVendor is stored as the params' ad unit id.
     */
    public AdNetworkParams createAdRequest(Object metadata, AdInstanceInfo identifier, String sdkVendor) {
        AdNetworkParams defaultParams = new AdNetworkParams(eventReporter, identifier, metadata, eventScope, listener, bidding);
        defaultParams.setAdUnitId(sdkVendor);
        return defaultParams;
    }

    /**
     * Decisions come from the unflattened JSON of loadTask's ad object, joined with those from the
     * flattened metadata. An empty union marks the result VERIFIED, merges it, reports a load and
     * returns with no incident.
     */
    public final AdResult processResponse(JSONObject metadata) throws JSONException {
        AdResult resultHolder = new AdResult(AdStateResult.UNKNOWN);
        JSONObject contextData = responseParser.extractJson(loadTask.getAdObject());
        Set<AdDecision> reasonList = blockRules.collectUrls(contextData);
        reasonList.addAll(getBlockReasons(data, metadata));
        if (reasonList.isEmpty()) {
            resultHolder.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            adResult.merge(resultHolder);
            eventReporter.notifyAdLoaded(data, AdFormat.NATIVE, adAdapter.getAdSdk(), placement, listener);
            return resultHolder;
        }
        Set<AdBlockReason> allBlockReasons = new HashSet<>();
        Set<AdBlockReason> allReportReasons = new HashSet<>();
        // Filled from the first BLOCK_AND_SEND or REPORT_AND_SEND decision, in the set's iteration
        // order, that carries a non-empty value. Later decisions do not overwrite it.
        String userDefineApp = null, userDefineDomain = null;
        for (AdDecision updatedReason : reasonList) {
            // Every decision raises the state and records its block reason. Only the two actions
            // below also feed the block or report sets and the handler.
            resultHolder.changeAdStateIfNeeded(updatedReason.getStateResult());
            resultHolder.blockReasons.add(updatedReason.getBlockReason());
            // Example: one BLOCK_AND_SEND and one REPORT_AND_SEND decision give one block reason
            // and one report reason. Because the block set is non-empty, ltvFlow.onAdBlocked runs
            // and notifyAdLoaded does not. Block decisions reach loadAdWithParams with true,
            // report decisions with false.
            switch (updatedReason.getActionResult(false)) {
                case BLOCK_AND_SEND:
                    allBlockReasons.add(updatedReason.getBlockReason());
                    if (TextUtils.isEmpty(userDefineApp)) {
                        userDefineApp = updatedReason.getDomainReason();
                    }
                    if (TextUtils.isEmpty(userDefineDomain)) {
                        userDefineDomain = updatedReason.getOriginalUrl();
                    }
                    responseHandler.loadAdWithParams(data, metadata, updatedReason, true, false);
                    break;
                case REPORT_AND_SEND:
                    allReportReasons.add(updatedReason.getBlockReason());
                    if (TextUtils.isEmpty(userDefineApp)) {
                        userDefineApp = updatedReason.getDomainReason();
                    }
                    if (TextUtils.isEmpty(userDefineDomain)) {
                        userDefineDomain = updatedReason.getOriginalUrl();
                    }
                    responseHandler.loadAdWithParams(data, metadata, updatedReason, false, false);
                    break;
                default:
                    break;
            }
        }
        // Report-only decisions still count as a load; any block reason switches to the LTV
        // blocked path.
        if (allBlockReasons.isEmpty()) {
            eventReporter.notifyAdLoaded(data, AdFormat.NATIVE, adAdapter.getAdSdk(), placement, listener);
        } else {
            ltvFlow.onAdBlocked(allBlockReasons.toArray(new AdBlockReason[0]));
        }
        // Sent whenever the decision set was non-empty, even when every decision fell to the
        // default case and both sets are empty.
        eventReporter.notifyAdIncident(data, format, adAdapter.getAdSdk(), adAdapter.getAdSource(data), adAdapter.getAdUnitId(), listener, allBlockReasons, allReportReasons, userDefineApp, userDefineDomain);
        resultHolder.userDefineApp = userDefineApp;
        resultHolder.userDefineDomain = userDefineDomain;
        adResult.merge(resultHolder);
        return resultHolder;
    }

    /**
     * Forces the format to NATIVE and keeps the loader's own format as the parent. The adapter's
     * unit id is written both through the setter and directly to adUid.
     */
    public final AdContextHolder createMetadata(T adObject, JSONObject data) {
        AdContextHolder metaData = buildMetadata(adObject, data);
        metaData.adFormat(AdFormat.NATIVE);
        metaData.parentAdFormat(format);
        metaData.adUnitId(adAdapter.getAdUnitId());
        metaData.adUid = adAdapter.getAdUnitId();
        return metaData;
    }
}
