/*
 * Verifies a mediated ad against URL block rules and turns the outcome into ad state, events and
 * incident reports. The constructor subscribes the full-screen duration and click-threshold
 * listeners and builds the session tracker around adEventListener and the rule parser.
 * processVerification then runs the subclass's initAdAdapter and creates the WebViewAd handler.
 * Each onAdLoaded or setAdObject call extracts the ad and passes its JSON to handleBlockRules,
 * which records BLOCKED, REPORTED or VERIFIED in adResult; getAdResult merges that with the
 * tracker's result. blockItem and reportItem are shared with the tracker callbacks, and destroy
 * releases everything before calling super.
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

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdController2 extends AdBaseCore {

    /**
     * Set to AD_VALIDATED_ON_DISPLAY when onAdLoaded finds no ad object. sendMissingJsonImpression
     * logs only in that state, and destroy clears it.
     */
    public DirectMediationAdNotVerifyReason verifyReason;
    public MediatedAd adSource;
    public WebViewAd adHandler;
    public UrlBlockResolver blockRuleParser;
    /**
     * True for WebView presentation: each load refreshes the handler, and a blocked ad is hidden
     * with hideBanner instead of having the tracker's WebView refreshed.
     */
    public boolean webViewMode;
    /**
     * Holds the first BLOCK_AND_SEND decision from handleBlockRules. Once it is set, later passes
     * return early and adEventListener reports the WebView as blocked.
     */
    public AdDecision blockItem = null;
    /**
     * Holds the first REPORT_AND_SEND decision; isBlockingEnabled in adEventListener answers
     * whether it is set.
     */
    public AdDecision reportItem = null;
    public AdFormat adFormat;
    /**
     * Both listeners are subscribed only for full-screen formats and stay null otherwise.
     */
    public EventBusParams<Long> durationLimitListener;
    public EventBusParams<ClickThresholdData.ClickThresholdItem> clickThresholdListener;
    public final AdSessionController adTracker;
    public AdResult adResult;

    public BaseAdController2(AdNetworkParams adHolder, FeatureFlowController controller, boolean webViewMode) {
        super(adHolder, controller);
        this.webViewMode = webViewMode;
        this.adFormat = controller.getFeaturesParams().getPresentationAdFormat();
        // The subscriptions depend on adFormat, so adFormat is read from the controller first.
        initClickLimits();
        // Created before adTracker, which receives this parser.
        blockRuleParser = new UrlBlockResolver();
        // adEventListener is already set here because field initializers run before the
        // constructor body. The data provider is null when the holder carries no ad.
        adTracker = new AdSessionController(adEventListener, adFormat, adHolder.getMediatorExtraData().getAdRef(), adHolder.getAd() != null ? adHolder.getAd().getAdDataProvider() : null, blockRuleParser, false);
        // Starts as UNKNOWN; handleBlockRules moves it on through changeAdStateIfNeeded.
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }


    /**
     * Callbacks the session tracker uses to query and report block state; they read blockItem and
     * reportItem through the static accessors.
     */
    public final AdEventCallback adEventListener = new AdEventCallback() {
        @Override
        public void release() {
            onDestroyHook();
        }

        @Override
        public boolean isWebViewBlocked() {
            return getBlockItem(BaseAdController2.this) != null;
        }

        @Override
        public boolean isBlockingEnabled() {
            return getReportItem(BaseAdController2.this) != null;
        }

        @Override
        public void clearBlocks() {
            // The shown flag is set before publishing, so repeated calls publish
            // ON_AD_TYPE_EXTRACTED only once until the flag is cleared.
            if (!getShown().get()) {
                getShown().set(true);
                getEventDispatcher().publish(AdEventType2.ON_AD_TYPE_EXTRACTED, getAdType());
            }
        }

        @Override
        public void onAdBlocked(WeakReference<WebView> webViewReference, Set<AdBlockReason> blockReasons, String modifiedContent, String originalContent) {
            // The handler is still null if a block arrives before createHandler has run.
            if (adHandler != null) {
                adHandler.onDestroy();
            }
            onResume();
            // Subscribers receive the reasons as an array. The report that follows carries an
            // empty report set and passes the WeakReference itself as the ad object.
            getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            dispatchReasons(BaseAdController2.this, webViewReference, blockReasons, new HashSet<>(), modifiedContent, originalContent);
        }

        @Override
        public void onAdBlockedWithDetails(WeakReference<WebView> webViewReference, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String modifiedContent, String originalContent) {
            // Passes the referenced WebView as the ad object, or null once the WebView has been
            // collected.
            dispatchReasons(BaseAdController2.this, webViewReference.get(), blockReasons, reportReasons, modifiedContent, originalContent);
        }
    };

    /**
     * Only forwards to reportBlockedAd, which sends nothing when both sets are empty.
     */
    public static void dispatchReasons(BaseAdController2 controller, Object adObject, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String modifiedContent, String originalContent) {
        controller.reportBlockedAd(adObject, blockReasons, reportReasons, modifiedContent, originalContent);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        // The activity goes to the ad source before the base class handles the display.
        adSource.attachActivity(activity);
        super.onAdActivityDisplayed(activity);
    }

    @Override
    public AdSdk getAdSdk() {
        return adSource.getAdSdk();
    }

    @Override
    public void load() {
        adHandler.reset();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // In WebView mode, each load refreshes the handler before the block state is reset.
        if (webViewMode) {
            adHandler.refresh();
        }
        adTracker.resetBlockState();
        Object adObj = extractAd(adObject, null);
        // The source is told about the load even when extraction yields null.
        adSource.onAdLoaded(adObj);
        if (adObj != null) {
            handleExtractedAd(adObject, adObj);
        } else {
            // With no ad object there is no JSON to check. The events bridge receives this reason,
            // and it is what later makes sendMissingJsonImpression log.
            verifyReason = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY;
            if (getAdNetworkParams().getEventsBridge() != null) {
                getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(getAdNetworkParams().getMediatorExtraData().getAdRef(), adFormat, adSource.getAdSdk(), getAdNetworkParams().getMediatorExtraData().getPlacementId(), verifyReason, getAdNetworkParams().getPublisherEventsBridge());
            }
        }
    }

    public final void initClickLimits() {
        initDurationLimit();
        initClickThreshold();
    }

    /**
     * Returns the JSON that handleExtractedAd checks against the block rules.
     */
    public abstract JSONObject extractJson(Object adObj);

    /**
     * onAdLoaded calls this with a null second argument; a null result takes the no-ad branch
     * there.
     */
    public abstract Object extractAd(Object adObject, String sid);

    public abstract void initAdAdapter(Object adObject, AdInstanceInfo adInstanceInfo);


    /**
     * The media type is mapped by constant name, so Enum.valueOf throws IllegalArgumentException
     * if CreativeType has no constant with the same name.
     */
    public CreativeType getAdType() {
        return CreativeType.valueOf(adSource.getMediaType().name());
    }

    /**
     * Logs JSON_DATA_MISSING only after onAdLoaded found no ad object. Any exception while
     * building the message, such as from a null handler or impression id, is swallowed.
     */
    public final void sendMissingJsonImpression() {
        try {
            if (verifyReason == DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY) {
                AdContextHolder mediatorExtraData = adHandler.getAdParams();
                String message = "Not sending impression cause extracted JSON data is null \nStatus[AD_VALIDATED_ON_DISPLAY]\n" +
                        "onAdDisplayed from AdNetworkClass[" + getClass().getName() + "] \nAdFormat[" + mediatorExtraData.getAdFormat() + "]\n" +
                        "AdNetwork[" + mediatorExtraData.getAdNetwork() + "]\n" +
                        "Mediation[" + mediatorExtraData.getMediator() + "]\n" +
                        "ImpressionId[" + mediatorExtraData.getImpressionId().toString() + "]";
                AnalyticsReporter.logEvent(ErrorReason.JSON_DATA_MISSING, message);
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    public final void initClickThreshold() {
        if (adFormat.isFullScreenFormat()) {
            // The method reference keeps this controller subscribed until destroy unsubscribes it.
            clickThresholdListener = new EventBusParams<>(AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, this::onAdExceededClickThreshold);
            getEventDispatcher().subscribeData(clickThresholdListener);
        }
    }

    public final void initDurationLimit() {
        if (adFormat.isFullScreenFormat()) {
            durationLimitListener = new EventBusParams<>(AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onAdExceededDuration);
            getEventDispatcher().subscribeData(durationLimitListener);
        }
    }

    public static AdDecision getBlockItem(BaseAdController2 controller) {
        return controller.blockItem;
    }

    public static AdDecision getReportItem(BaseAdController2 controller) {
        return controller.reportItem;
    }

    public void handleUpdate() {
        adHandler.flushPending();
    }

    @Override
    public void destroy() {
        // Cleared first so that sendMissingJsonImpression no longer matches its condition for a
        // destroyed ad.
        verifyReason = null;
        adHandler.destroy();
        adSource.destroy();
        adTracker.release();
        // The parser is dropped after reset, so a second destroy skips this step.
        if (this.blockRuleParser != null) {
            blockRuleParser.reset();
            blockRuleParser = null;
        }
        adResult.releaseResources();
        // Each listener is unsubscribed before it is nulled; for non-full-screen formats both are
        // already null.
        getEventDispatcher().unsubscribeData(durationLimitListener);
        durationLimitListener = null;
        getEventDispatcher().unsubscribeData(clickThresholdListener);
        clickThresholdListener = null;
        blockItem = null;
        reportItem = null;
        // The base class is torn down last, after everything that uses its dispatcher.
        super.destroy();
    }


    public void processVerification(Object adObject, AdInstanceInfo adInstanceInfo, ParamsEnricher paramsEnricher) {
        // createHandler reads adSource, so the subclass's adapter is attached first.
        initAdAdapter(adObject, adInstanceInfo);
        createHandler(adInstanceInfo.getPlacementId(), paramsEnricher);
    }

    @Override
    public AdResult getAdResult() {
        // Each call folds the tracker's latest block result into the same AdResult instance.
        adResult.merge(adTracker.getBlockResult());
        return adResult;
    }

    public final void createHandler(String placementId, ParamsEnricher paramsEnricher) {
        // The sampling and events-bridge flags are fixed when the handler is created.
        adHandler = new WebViewAd<>(createAdInfo(placementId), adSource, paramsEnricher, adFormat, getAdNetworkParams().getMediatorExtraData().getAdRef(), getEventDispatcher(), getAdNetworkParams().hasEventsBridgeAd(), AdUtils.shouldSampleAd(adFormat), getAdNetworkParams().getMediatorExtraData().getJsonData());
        // The handler is initialised before the tracker attaches it, so the tracker receives an
        // initialised handler.
        adHandler.init(placementId, adSource, adSource.getAdUnitConfig(), paramsEnricher);
        adTracker.attach(adSource, adHandler);
    }

    public final AdContextHolder createAdInfo(String placementId) {
        AdContextHolder adInfo = new AdContextHolder(placementId, adSource.getAdSdk());
        adInfo.parentAdFormat(adFormat);
        // The handler's info always gives NATIVE as its format; the real presentation format is
        // kept as the parent format.
        adInfo.adFormat(AdFormat.NATIVE);
        adInfo.creativeId(adSource.getCreativeId());
        adInfo.mediator(adSource.getMediatorSdk());
        return adInfo;
    }

    public void handleExtractedAd(Object adObject, Object adObj) {
        JSONObject json = extractJson(adObj);
        // The handler receives the response first; the block rules then run on the same JSON.
        adHandler.handleAdResponse(adObject, json);
        handleBlockRules(adObject, json);
    }

    public final void handleBlockRules(Object adObject, JSONObject json) {
        // Once a blocking decision exists, later loads are not evaluated again; in this class only
        // destroy clears blockItem.
        if (blockItem != null) {
            return;
        }
        boolean blocked = blockItem != null;
        // Records whether a report decision existed before this pass, so the report load below
        // runs only for a decision first found now.
        boolean reported = reportItem != null;
        try {
            if (adSource.isBlockingEnabled()) {
                // Decisions found in the ad's JSON, plus one for the ad's own content when present
                Set<AdDecision> urlRules = blockRuleParser.collectUrls(json);
                if (getAdNetworkParams().getAd() != null && getAdNetworkParams().getAd().getAdDataProvider() != null) {
                    urlRules.add(blockRuleParser.resolveRequest(getAdNetworkParams().getAd().getAdDataProvider()));
                }
                // With no decisions the ad is VERIFIED directly. Decisions that are neither
                // BLOCK_AND_SEND nor REPORT_AND_SEND add no block reason, so they also end as
                // VERIFIED below.
                if (!urlRules.isEmpty()) {
                    String modifiedContent = null;
                    String originalContent = null;
                    Set<AdBlockReason> blockReasons = new HashSet<>();
                    Set<AdBlockReason> reportReasons = new HashSet<>();
                    for (AdDecision item : urlRules) {
                        // The first matching decision in the set's iteration order becomes
                        // blockItem or reportItem; later decisions only add their reasons.
                        // Example: decisions A (block, reason R1) and B (report, reason R2) give
                        // blockReasons {R1}, reportReasons {R2}, blockItem A and reportItem B.
                        switch (item.getActionResult(false)) {
                            case BLOCK_AND_SEND:
                                if (blockItem == null) {
                                    blockItem = item;
                                }
                                blockReasons.add(item.getBlockReason());
                                // Each content string comes from the first blocking decision that
                                // supplies a non-empty value, so the two strings may come from
                                // different decisions.
                                if (TextUtils.isEmpty(modifiedContent)) {
                                    modifiedContent = item.getDomainReason();
                                }
                                if (TextUtils.isEmpty(originalContent)) {
                                    originalContent = item.getOriginalUrl();
                                }
                                break;
                            case REPORT_AND_SEND:
                                if (reportItem == null) {
                                    reportItem = item;
                                }
                                reportReasons.add(item.getBlockReason());
                                break;
                            default:
                                break;
                        }
                    }
                    // Reasons are added to adResult, not replaced, so they accumulate across
                    // passes.
                    adResult.blockReasons.addAll(blockReasons);
                    adResult.reportReasons.addAll(reportReasons);
                    // Report-only decisions still count as verified here and may then be marked
                    // REPORTED below.
                    if (blockReasons.isEmpty()) {
                        adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                        if (getAdNetworkParams().getEventsBridge() != null) {
                            getAdNetworkParams().getEventsBridge().notifyAdLoaded(getAdNetworkParams().getMediatorExtraData().getAdRef(), adFormat, adSource.getAdSdk(), getAdNetworkParams().getMediatorExtraData().getPlacementId(), getAdNetworkParams().getPublisherEventsBridge());
                        }
                    } else {
                        if (!blocked) {
                            adHandler.loadAdWithParams(adObject, json, blockItem, true, false);
                        }
                        onDestroyHook();
                        adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                        adSource.registerForegroundListener();
                        // WebView-mode ads are hidden; for other ads, the handler refreshes the
                        // tracker's current WebView.
                        if (webViewMode) {
                            adHandler.hideBanner();
                        } else {
                            adHandler.onRefresh(new WeakReference<>(adTracker.getWebView()));
                        }
                        adTracker.refresh();
                        onResume();
                        getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
                    }
                    if (!reportReasons.isEmpty()) {
                        // Only a report decision first found in this pass triggers the report
                        // load.
                        if (!reported && reportItem != null) {
                            adHandler.loadAdWithParams(adObject, json, reportItem, false, false);
                        }
                        // One pass can request both BLOCKED and REPORTED; changeAdStateIfNeeded
                        // decides which state remains.
                        adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                    }
                    // Sends one incident with every collected reason; nothing is sent when both
                    // sets are empty.
                    reportBlockedAd(adObject, blockReasons, reportReasons, modifiedContent, originalContent);
                } else {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    if (getAdNetworkParams().getEventsBridge() != null) {
                        getAdNetworkParams().getEventsBridge().notifyAdLoaded(getAdNetworkParams().getMediatorExtraData().getAdRef(), adFormat, adSource.getAdSdk(), getAdNetworkParams().getMediatorExtraData().getPlacementId(), getAdNetworkParams().getPublisherEventsBridge());
                    }
                }
            }
        } catch (JSONException ex) {
            // Any state and reasons set before the exception stay as they are.
            ex.printStackTrace();
        }
    }

    public final void reportBlockedAd(Object adObject, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String
            modifiedContent, String originalContent) {
        // Needs at least one reason and an events bridge; otherwise nothing is reported.
        if (!blockReasons.isEmpty() || !reportReasons.isEmpty()) {
            if (getAdNetworkParams().getEventsBridge() != null) {
                getAdNetworkParams().getEventsBridge().notifyAdIncident(getAdNetworkParams().getMediatorExtraData().getAdRef(), adFormat, adSource.getAdSdk(), adSource.getAdSource(adObject), adSource.getAdUnitId(), getAdNetworkParams().getPublisherEventsBridge(), blockReasons, reportReasons, modifiedContent, originalContent);
            }
        }
    }

    @Override
    public void setAdObject(Object adObject) {
        // Banners skip this path entirely, including the base-class update.
        if (adFormat == AdFormat.BANNER) {
            return;
        }
        super.setAdObject(adObject);
        Object adObj = extractAdObject(adObject);
        adSource.onAdLoaded(adObj);
        if (adObj != null) {
            handleExtractedAd(adObject, adObj);
        } else {
            // The missing-JSON log fires only if an earlier onAdLoaded with no ad set
            // verifyReason.
            sendMissingJsonImpression();
        }
    }

    public abstract Object extractAdObject(Object adObject);

    @Override
    public void onStop() {

    }

    /**
     * Runs on the full-screen duration-limit event; the Unit return satisfies the Kotlin callback
     * type taken by EventBusParams.
     */
    public Unit onAdExceededDuration(Long duration) {
        adTracker.refresh();
        adHandler.onAdTimeout(duration.longValue());
        AdBlockReason[] reasons = new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD};
        // Subscribers get the reason as an array, and the events bridge gets a set holding the
        // same single reason.
        getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, reasons);
        Set<AdBlockReason> adBlockReasons = new HashSet<>();
        adBlockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        reportAdBlocked(adBlockReasons);
        return Unit.INSTANCE;
    }

    /**
     * Follows the same sequence as onAdExceededDuration, but with the click-threshold reason.
     */
    public Unit onAdExceededClickThreshold(ClickThresholdData.ClickThresholdItem item) {
        adTracker.refresh();
        adHandler.onClickThreshold(item);
        AdBlockReason[] reasons = new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD};
        getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, reasons);
        Set<AdBlockReason> adBlockReasons = new HashSet<>();
        adBlockReasons.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        reportAdBlocked(adBlockReasons);
        return Unit.INSTANCE;
    }

    public final void reportAdBlocked(Set<AdBlockReason> adBlockReasons) {
        if (getAdNetworkParams().getEventsBridge() != null) {
            // These incidents have no known ad object, report reasons or content strings, so nulls
            // and an empty set are sent.
            getAdNetworkParams().getEventsBridge().notifyAdIncident(getAdNetworkParams().getMediatorExtraData().getAdRef(), adFormat, adSource.getAdSdk(), adSource.getAdSource((Object) null), adSource.getAdUnitId(), getAdNetworkParams().getPublisherEventsBridge(), adBlockReasons, new HashSet<>(), null, null);
        }
    }

    /**
     * Takes the ad object as shown without the JSON extraction that setAdObject runs.
     */
    public void attachAdObject(Object adObject) {
        super.setAdObject(adObject);
    }
}
