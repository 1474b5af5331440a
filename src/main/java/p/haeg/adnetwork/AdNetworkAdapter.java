/*
 * Base adapter that checks a mediated ad before and during display. On load or display,
 * handleVastContent unwraps the ad's VAST markup and pulls out its URLs. processUrls then runs
 * each URL through UrlBlockResolver and collects block and report reasons into the shared
 * AdResult. A block tears down or hides the ad's web view, publishes ON_AD_BLOCKED and reports an
 * incident to the events bridge. Full-screen formats also subscribe to duration and click
 * threshold events, and either one forces the same kind of block. The decision fields persist
 * across calls and are read by the callback handed to AdSessionController. attachAd and bindAdData
 * must run before the load and display callbacks, because those dereference mediatedAd and
 * webViewAd.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AdNetworkAdapter extends AdBaseCore {

    /**
     * Set to null by destroy, which makes a running URL loop in processUrls return early.
     */
    public UrlBlockResolver urlBlockResolver;
    /**
     * Created in bindAdData, so it is null until attachAdWithInfo has run.
     */
    public WebViewAd webViewAd;
    public AdFormat adFormat;
    public AdResult adResult;
    /**
     * Holds the last decision whose action was BLOCK_AND_SEND. Once it is non-null, processUrls
     * skips all further checks, and the session callback reports the web view as blocked.
     */
    public AdDecision blockDecision = null;
    /**
     * Holds the last decision whose action was REPORT_AND_SEND. The session callback's
     * isBlockingEnabled returns true whenever this is non-null.
     */
    public AdDecision reportDecision = null;
    /**
     * Takes the domain reason of the first send decision that has a non-empty one, and keeps it
     * until destroy.
     */
    public String blockIdentifier = null;
    /**
     * Takes the original URL of the first send decision that has a non-empty one, and keeps it
     * until destroy.
     */
    public String blockName = null;
    public MediatedAd mediatedAd;
    /**
     * Chooses how a block is shown. When true, the banner is refreshed on load and hidden on
     * block. When false, the session controller's web view is passed to onRefresh.
     */
    public final boolean webViewMode;
    public final AdSessionController sessionController;
    /**
     * Passed to AdSessionController, so the controller's view of block state always reflects this
     * adapter's current decision fields.
     */
    public final AdEventCallback eventCallback = new AdEventCallback() {
        @Override
        public boolean isWebViewBlocked() {
            return blockDecision != null;
        }

        @Override
        public boolean isBlockingEnabled() {
            return reportDecision != null;
        }

        // Destroys the web view ad, ends its session through onResume, publishes the reasons, and
        // then reports them with an empty report set.
        @Override
        public void onAdBlocked(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons, String adNetworkId, String adNetworkName) {
            if (webViewAd != null) {
                webViewAd.onDestroy();
            }
            onResume();
            getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            notifyIncident(webView.get(), blockReasons, new HashSet<AdBlockReason>(), adNetworkId, adNetworkName);
        }

        @Override
        public void onAdBlockedWithDetails(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String adNetworkId, String adNetworkName) {
            // Only reports; it does not tear anything down or publish an event.
            notifyIncident(webView.get(), blockReasons, reportReasons, adNetworkId, adNetworkName);
        }

        // The shown flag makes this publish the VIDEO creative type only once while the flag stays
        // set.
        @Override
        public void clearBlocks() {
            if (getShown().get()) return;
            getShown().set(true);
            getEventDispatcher().publish(AdEventType2.ON_AD_TYPE_EXTRACTED, CreativeType.VIDEO);
        }

        @Override
        public void release() {
            onDestroyHook();
        }
    };
    /**
     * Non-null only for full-screen formats. It is kept so destroy can unsubscribe it.
     */
    public EventBusParams<Long> durationTrigger;

    public EventBusParams<ClickThresholdData.ClickThresholdItem> clickTrigger;

    /**
     * adFormat must be assigned before initThresholds, because both setup methods branch on
     * isFullScreenFormat. The session controller receives the ad data provider only when params
     * carry an ad.
     */
    public AdNetworkAdapter(AdNetworkParams adNetworkParams, FeatureFlowController featureFlowController, boolean webViewMode) {
        super(adNetworkParams, featureFlowController);
        this.webViewMode = webViewMode;
        this.adFormat = featureFlowController.getFeaturesParams().getPresentationAdFormat();
        initThresholds();
        urlBlockResolver = new UrlBlockResolver();
        sessionController = new AdSessionController(eventCallback, adFormat, adNetworkParams.getMediatorExtraData().getAdObject(), adNetworkParams.getAd() != null ? adNetworkParams.getAd().getAdDataProvider() : null, urlBlockResolver, false);
        // Starts as UNKNOWN; processUrls later moves it through changeAdStateIfNeeded.
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        // The activity is given to the mediated ad before the base class reacts to the display.
        mediatedAd.attachActivity(activity);

        super.onAdActivityDisplayed(activity);
    }

    @Override
    public AdSdk getAdSdk() {
        return mediatedAd.getAdSdk();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // BaseAdData.analyzeViaAdapter maps this fixed status into the analysis result it returns.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Clears the session controller's earlier block state before the new ad is checked. The
        // non-null reason means a missing VAST body is reported as "validated on display" instead
        // of being parsed.
        super.onAdLoaded(ad);
        if (webViewMode) webViewAd.refresh();
        sessionController.resetBlockState();
        mediatedAd.onAdLoaded(ad);
        handleVastContent(ad, mediatedAd.getVastContent(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY);
    }

    @Override
    public void onStop() {
    }

    public final void initThresholds() {
        setupDurationThreshold();
        setupClickThreshold();
    }

    /**
     * Subscribes only for full-screen formats. Crossing the click threshold calls
     * onClickThresholdExceeded.
     */
    public final void setupClickThreshold() {
        if (adFormat.isFullScreenFormat()) {
            clickTrigger = new EventBusParams<>(AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, this::onClickThresholdExceeded);
            getEventDispatcher().subscribeData(clickTrigger);
        }
    }

    /**
     * Subscribes only for full-screen formats. Crossing the duration limit calls
     * onDurationExceeded.
     */
    public final void setupDurationThreshold() {
        if (adFormat.isFullScreenFormat()) {
            durationTrigger = new EventBusParams<>(AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onDurationExceeded);
            getEventDispatcher().subscribeData(durationTrigger);
        }
    }

    /**
     * Called first by attachAdWithInfo, before bindAdData builds the web view ad.
     */
    public abstract void attachAd(Object ad, AdInstanceInfo adInstanceInfo);

    /**
     * The ad string becomes the tracking id of the request from createAdRequest. In
     * attachAdWithInfo it is the placement id. The web view ad is attached to the session
     * controller only after init.
     */
    public final void bindAdData(String ad, ParamsEnricher callback) {
        this.webViewAd = new WebViewAd<>(createAdRequest(ad),
                mediatedAd,
                callback,
                adFormat,
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                getEventDispatcher(),
                getAdNetworkParams().hasEventsBridgeAd(),
                AdUtils.shouldSampleAd(adFormat),
                getAdNetworkParams().getMediatorExtraData().getJsonData()
        );
        this.webViewAd.init(ad, mediatedAd, mediatedAd.getAdUnitConfig(), callback);
        this.sessionController.attach(mediatedAd, webViewAd);
    }

    @Override
    public void onResume() {
        // Ends the web view session. The block paths call this too, not only the lifecycle.
        webViewAd.onSessionEnd();
    }

    @Override
    public AdResult getAdResult() {
        // The session controller's block result is merged in on every call, so repeated calls fold
        // in any later blocks.
        adResult.merge(sessionController.getBlockResult());
        return adResult;
    }

    /**
     * Marks the request as NATIVE while recording the adapter's own format as the parent format.
     */
    public final AdContextHolder createAdRequest(String trackingId) {
        AdContextHolder request = new AdContextHolder(trackingId, mediatedAd.getAdSdk());
        request.parentAdFormat(adFormat);
        request.adFormat(AdFormat.NATIVE);
        request.creativeId(mediatedAd.getCreativeId());
        request.mediator(mediatedAd.getMediatorSdk());
        return request;
    }

    public void attachAdWithInfo(Object adObject, AdInstanceInfo info, ParamsEnricher callback) {
        attachAd(adObject, info);
        bindAdData(info.getPlacementId(), callback);
    }

    /**
     * Parses when there is VAST content or when no reason is given. A null reason, as used by
     * onAdDisplayed, therefore always takes the parse path. Otherwise the events bridge is told
     * the ad was analyzed with the reason. A parse, IO or JSON failure is logged and skips every
     * remaining step.
     */
    public void handleVastContent(Object adObject, String vastContent, DirectMediationAdNotVerifyReason reason) {
        try {
            if (vastContent != null || reason == null) {
                String unwrapVast = AdXmlParser.unwrapResponse(vastContent);
                JSONObject tagResponse = new JSONObject();
                // The unwrapped markup is stored under this key and reused by handleAdResponse and
                // loadAdWithParams.
                tagResponse.put("ge_vast_content", unwrapVast);
                webViewAd.handleAdResponse(adObject, tagResponse);
                processUrls(adObject, tagResponse, AdXmlParser.parseUrls(unwrapVast));
            } else {
                if (getAdNetworkParams().getEventsBridge() != null) {
                    getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(
                            getAdNetworkParams().getMediatorExtraData().getAdObject(),
                            adFormat,
                            mediatedAd.getAdSdk(),
                            getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                            reason,
                            getAdNetworkParams().getPublisherEventsBridge()
                    );
                }
            }
        } catch (XmlPullParserException | IOException | JSONException t) {
            MibeFenLog.ignore(t);
        }
    }

    public final void processUrls(Object adObject, JSONObject tagResponse, Set<String> urls) {
        try {
            // These flags record the decisions from earlier calls, so later checks can tell
            // whether this pass is the one that set them.
            boolean hadBlockDecision = blockDecision != null;
            boolean hadReportDecision = reportDecision != null;
            // Runs only while nothing has been blocked yet and the mediated ad allows blocking. A
            // second call after a block does nothing.
            if (!hadBlockDecision && mediatedAd.isBlockingEnabled()) {
                Set<AdBlockReason> blockReasons = new HashSet<>();
                Set<AdBlockReason> reportReasons = new HashSet<>();
                HashSet<String> visitedUrls = new HashSet<>();
                // The ad data provider's request is checked first with a null URL, so it is never
                // skipped as a duplicate.
                if (getAdNetworkParams().getAd() != null && getAdNetworkParams().getAd().getAdDataProvider() != null)
                    collectDecision(null, visitedUrls, urlBlockResolver.resolveRequest(getAdNetworkParams().getAd().getAdDataProvider()),
                            blockReasons, reportReasons);
                for (String url : urls) {
                    // Stops silently once the resolver has been released.
                    if (urlBlockResolver == null) return;
                    AdDecision decision = urlBlockResolver.resolveUrl(url);
                    collectDecision(url, visitedUrls, decision, blockReasons, reportReasons);
                }
                // Example: URL a resolves to BLOCK_AND_SEND with reason R, and URL b to
                // REPORT_AND_SEND with reason S. blockReasons becomes {R}, reportReasons becomes
                // {S}, and blockIdentifier comes from a.
                adResult.blockReasons.addAll(blockReasons);
                adResult.reportReasons.addAll(reportReasons);
                // When nothing blocks, the result becomes VERIFIED and the events bridge, if
                // present, is told the ad loaded.
                if (blockReasons.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    if (getAdNetworkParams().getEventsBridge() != null)
                        getAdNetworkParams().getEventsBridge().notifyAdLoaded(
                                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                                adFormat,
                                mediatedAd.getAdSdk(),
                                getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                                getAdNetworkParams().getPublisherEventsBridge()
                        );
                } else {
                    // Within this branch, blockDecision is the one set during this pass. Its
                    // parameters are loaded into the web view ad before teardown begins.
                    if (!hadBlockDecision)
                        webViewAd.loadAdWithParams(adObject, tagResponse, blockDecision, true, false);
                    onDestroyHook();
                    adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                    if (adFormat != null && adFormat.isFullScreenFormat())
                        mediatedAd.registerForegroundListener();
                    // Hides the banner in web view mode. Otherwise it refreshes using the session
                    // controller's web view.
                    if (webViewMode)
                        webViewAd.hideBanner();
                    else
                        webViewAd.onRefresh(new WeakReference<>(sessionController.getWebView()));
                    sessionController.refresh();
                    onResume();
                    // Publishes the same reason set that is stored in adResult.
                    getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
                }
                if (!reportReasons.isEmpty()) {
                    // Loads report parameters only when this pass is the first to set
                    // reportDecision.
                    if (!hadReportDecision && reportDecision != null)
                        webViewAd.loadAdWithParams(adObject, tagResponse, reportDecision, false, false);
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                }
                // Passes blockIdentifier and blockName in the last two slots. It does nothing when
                // both sets are empty.
                notifyIncident(adObject, blockReasons, reportReasons, blockIdentifier, blockName);
            }
        } catch (JSONException t) {
            MibeFenLog.ignore(t);
        }
    }

    /**
     * A URL already seen is skipped, but a null URL is always processed. Only the two send actions
     * record anything. Any other result only marks the URL visited. A later send decision replaces
     * the stored decision, while the identifier and name keep their first non-empty values.
     */
    public final void collectDecision(String url, Set<String> visitedUrls, AdDecision decision, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons) {
        if (url == null || !visitedUrls.contains(url)) {
            switch (decision.getActionResult(false)) {
                case BLOCK_ONLY:
                    break;
                case BLOCK_AND_SEND:
                    blockDecision = decision;
                    blockReasons.add(decision.getBlockReason());
                    if (TextUtils.isEmpty(blockIdentifier))
                        blockIdentifier = decision.getDomainReason();
                    if (TextUtils.isEmpty(blockName))
                        blockName = decision.getOriginalUrl();
                    break;
                case REPORT_ONLY:
                    break;
                case REPORT_AND_SEND:
                    reportDecision = decision;
                    reportReasons.add(decision.getBlockReason());
                    if (TextUtils.isEmpty(blockIdentifier))
                        blockIdentifier = decision.getDomainReason();
                    if (TextUtils.isEmpty(blockName))
                        blockName = decision.getOriginalUrl();
                    break;
            }
            visitedUrls.add(url);
        }
    }

    /**
     * Does nothing when both reason sets are empty or there is no events bridge.
     */
    public final void notifyIncident(Object adObject, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String adNetworkName, String adNetworkId) {
        if (!blockReasons.isEmpty() || !reportReasons.isEmpty()) {
            if (getAdNetworkParams().getEventsBridge() != null)
                getAdNetworkParams().getEventsBridge().notifyAdIncident(
                        getAdNetworkParams().getMediatorExtraData().getAdObject(),
                        adFormat,
                        mediatedAd.getAdSdk(),
                        mediatedAd.getAdSource(adObject),
                        mediatedAd.getAdUnitId(),
                        getAdNetworkParams().getPublisherEventsBridge(),
                        blockReasons,
                        reportReasons,
                        adNetworkName,
                        adNetworkId
                );
        }
    }

    @Override
    public void onAdShown(Object ad) {
        onAdDisplayed(ad);
    }

    /**
     * Calls the base onAdShown directly, avoiding this class's override. The null reason forces
     * VAST parsing even when no content is present.
     */
    public void onAdDisplayed(Object ad) {
        super.onAdShown(ad);
        mediatedAd.onAdLoaded(ad);
        handleVastContent(ad, mediatedAd.getVastContent(), null);
    }

    @Override
    public void load() {
        mediatedAd.load();
    }

    @Override
    public void destroy() {
        // Each collaborator is released before its reference is cleared. Nulling urlBlockResolver
        // stops any URL loop in progress. super.destroy runs last.
        webViewAd.destroy();
        mediatedAd.release();
        sessionController.release();
        urlBlockResolver = null;
        adResult.releaseResources();
        getEventDispatcher().unsubscribeData(durationTrigger);
        durationTrigger = null;
        getEventDispatcher().unsubscribeData(clickTrigger);
        clickTrigger = null;
        blockDecision = null;
        reportDecision = null;
        blockIdentifier = null;
        blockName = null;
        super.destroy();
    }

    /**
     * Forces a block for exceeding the full-screen duration limit: it refreshes the session, times
     * out the web view ad, publishes, and reports. It returns Unit because the event bus expects a
     * Kotlin function.
     */
    public Unit onDurationExceeded(Long durationMilliseconds) {
        sessionController.refresh();
        webViewAd.onAdTimeout(durationMilliseconds);
        getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> reasons = new HashSet<>();
        reasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        notifyBlocked(reasons);
        return Unit.INSTANCE;
    }

    /**
     * Same block sequence as onDurationExceeded, but for the click threshold, and the item that
     * was clicked is passed to the web view ad.
     */
    public Unit onClickThresholdExceeded(ClickThresholdData.ClickThresholdItem viewTarget) {
        sessionController.refresh();
        webViewAd.onClickThreshold(viewTarget);
        getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
        Set<AdBlockReason> reasons = new HashSet<>();
        reasons.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        notifyBlocked(reasons);
        return Unit.INSTANCE;
    }

    /**
     * Unlike notifyIncident, this does not check for an empty set. It sends a null ad source
     * argument, an empty report set and null names.
     */
    public final void notifyBlocked(Set<AdBlockReason> reasons) {
        if (getAdNetworkParams().getEventsBridge() != null)
            getAdNetworkParams().getEventsBridge().notifyAdIncident(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    adFormat,
                    mediatedAd.getAdSdk(),
                    mediatedAd.getAdSource(null),
                    mediatedAd.getAdUnitId(),
                    getAdNetworkParams().getPublisherEventsBridge(),
                    reasons,
                    new HashSet<AdBlockReason>(),
                    null,
                    null
            );
    }
}
