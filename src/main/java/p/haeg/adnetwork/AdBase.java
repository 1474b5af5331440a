/*
 * Base class for wrappers around one ad from a network. The constructor builds an
 * AdSessionController, which calls back through the listener field, and an AdEventSource that
 * feeds the event dispatcher. A subclass creates adHandler in attachAd, and bindAdData then hands
 * that handler to both objects, so attachAdWithInfo must run before any method that reads
 * adHandler. For full-screen formats, duration and click threshold events are subscribed at
 * construction. Either one refreshes the session, publishes ON_AD_BLOCKED and reports the incident
 * to the events bridge. destroy releases the session, controller, handler and subscriptions and
 * resets both block flags.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public abstract class AdBase extends AdBaseCore {

    /**
     * Set by setupDurationThreshold only for full-screen formats, so it is null for other formats
     * and after destroy.
     */
    public EventBusParams<Long> durationThreshold;
    public EventBusParams<ClickThresholdData.ClickThresholdItem> clickThreshold;

    /**
     * Created by the subclass in attachAd and nulled by destroy; several methods here dereference
     * it without a null check.
     */
    public AdAdapter2 adHandler;
    public AdEventSource adController;
    public final AdSessionController adState;
    /**
     * Set true by listener.onAdBlocked and read back by listener.isWebViewBlocked; destroy resets
     * it.
     */
    public boolean adBlocked;
    /**
     * Set true by listener.onAdBlockedWithDetails and returned by listener.isBlockingEnabled;
     * destroy resets it.
     */
    public boolean clickBlocked;
    public final AdFormat format;

    public AdBase(AdNetworkParams adNetworkParams, FeatureFlowController featureFlowController, boolean isAdStateReloadEnabled) {
        // Delegates with view state monitoring turned on.
        this(adNetworkParams, featureFlowController, isAdStateReloadEnabled, true);
    }

    public AdBase(AdNetworkParams adNetworkParams, FeatureFlowController featureFlowController, boolean isAdStateReloadEnabled, boolean isAdViewStateMonitoringEnabled) {
        super(adNetworkParams, featureFlowController);
        this.adBlocked = false;
        this.clickBlocked = false;
        // format must be assigned before initThresholds, which reads it to decide whether to
        // subscribe.
        this.format = featureFlowController.getFeaturesParams().getPresentationAdFormat();
        initThresholds();
        // listener is a field initializer, so it already exists here, because Java runs field
        // initializers after the super call and before this body. The ad's data provider is passed
        // only when the params carry an ad.
        this.adState = new AdSessionController(listener, format, adNetworkParams.getMediatorExtraData().getAdRef(), adNetworkParams.getAd() != null ? adNetworkParams.getAd().getAdDataProvider() : null, null, isAdStateReloadEnabled);
        // Whether events are sampled is decided per format by AdUtils.shouldSampleAd.
        this.adController = new AdEventSource(format, adNetworkParams.getMediatorExtraData().getAdRef(), getEventDispatcher(), adNetworkParams.hasEventsBridgeAd(), AdUtils.shouldSampleAd(format), isAdViewStateMonitoringEnabled, adNetworkParams.getMediatorExtraData().getJsonData());
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public AdResult getAdResult() {
        // The result comes from the session controller's block state.
        return adState.getBlockResult();
    }

    @Override
    public AdSdk getAdSdk() {
        // Returns AdSdk.NONE until attachAd has set a handler and again after destroy.
        return adHandler != null ? adHandler.getAdSdk() : AdSdk.NONE;
    }

    @Override
    public void load() {
        // Resets the event source so a new load starts from a clean state; adController is null
        // after destroy, hence the check.
        if (adController != null) {
            adController.reset();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // The base class pauses first, then the session.
        adState.pause();
    }

    @Override
    public void onStop() {
        adState.refresh();
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        // Requires attachAd to have run. The handler gets the activity before the base class
        // handles the display.
        adHandler.attachActivity(activity);
        super.onAdActivityDisplayed(activity);
    }

    public abstract void attachAd(Object adRef, AdInstanceInfo mediatorExtraData);

    public void attachAdWithInfo(Object adRef, AdInstanceInfo mediatorExtraData, AdType2 adType, ParamsEnricher paramsEnricher) {
        // attachAd must come first, because bindAdData passes the adHandler it creates to the
        // controller and the session.
        attachAd(adRef, mediatorExtraData);
        bindAdData(mediatorExtraData.getPlacementId(), adType, paramsEnricher);
    }

    public final void initThresholds() {
        setupDurationThreshold();
        setupClickThreshold();
    }

    public final void setupClickThreshold() {
        // Other formats leave clickThreshold null and never receive click threshold events.
        if (format.isFullScreenFormat()) {
            clickThreshold = new EventBusParams<>(AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, this::onClickThresholdExceeded);
            getEventDispatcher().subscribeData(clickThreshold);
        }
    }

    public final void setupDurationThreshold() {
        if (format.isFullScreenFormat()) {
            durationThreshold = new EventBusParams<>(AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onDurationExceeded);
            getEventDispatcher().subscribeData(durationThreshold);
        }
    }

    public final void bindAdData(String placementId, AdType2 adType, ParamsEnricher paramsEnricher) {
        // The controller is initialised with the handler before the session attaches to both.
        adController.init(placementId, adHandler, adType, paramsEnricher);
        adState.attach(adHandler, adController);
    }

    @Override
    public void destroy() {
        // The session is released first, then the controller and handler are torn down and nulled,
        // so later calls see null.
        if (adState != null) {
            adState.release();
        }
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
        if (adHandler != null) {
            adHandler.release();
            adHandler = null;
        }

        // Both threshold subscriptions are removed and cleared, then the block flags reset, before
        // the base class tears down.
        getEventDispatcher().unsubscribeData(durationThreshold);
        durationThreshold = null;
        getEventDispatcher().unsubscribeData(clickThreshold);
        clickThreshold = null;

        adBlocked = false;
        clickBlocked = false;
        super.destroy();
    }

    /**
     * Called by the dispatcher when a full-screen ad stays past its duration limit. It returns
     * Unit so it fits a Kotlin function type. The same reason is both published on the bus and
     * sent to the events bridge.
     */
    public Unit onDurationExceeded(Long value) {
        adState.refresh();
        adState.reportTimeDelay(value);
        getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> set = new HashSet<>();
        set.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        notifyBlocked(set);
        return Unit.INSTANCE;
    }

    /**
     * Mirrors onDurationExceeded, but reports the click item and the clicks threshold reason.
     */
    public Unit onClickThresholdExceeded(ClickThresholdData.ClickThresholdItem value) {
        adState.refresh();
        adState.reportClick(value);
        getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
        Set<AdBlockReason> set = new HashSet<>();
        set.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        notifyBlocked(set);
        return Unit.INSTANCE;
    }

    /**
     * Does nothing without an events bridge, and otherwise needs adHandler to be non-null. The
     * source is looked up with a null view, and the all-reasons set, the creative id and the
     * campaign id are left empty or null.
     */
    public final void notifyBlocked(Set<AdBlockReason> adBlockReasons) {
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().notifyAdIncident(getAdNetworkParams().getMediatorExtraData().getAdRef(), format, adHandler.getAdSdk(), adHandler.getAdSource(null), adHandler.getAdUnitId(), getAdNetworkParams().getPublisherEventsBridge(), adBlockReasons, new HashSet<>(), null, null);
        }
    }

    /**
     * Returns true only when items is non-empty, a handler and a session exist, the handler has
     * blocking enabled and the session's checkBlock matches. For example, an empty set returns
     * false without consulting adState.
     */
    public boolean containsBlockedKeywords(Set<String> items) {
        if (!items.isEmpty() && adHandler != null) {
            if (adState != null && adHandler.isBlockingEnabled() && adState.checkBlock(items)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The session controller uses these callbacks to report blocks and to query block state. The
     * listener is handed to it in the constructor.
     */
    public final AdEventCallback listener = new AdEventCallback() {
        @Override
        public void onAdBlocked(WeakReference<WebView> adView, Set<AdBlockReason> state, String creativeId, String campaignId) {
            // Stops controller events for the blocked ad, then marks the view blocked and calls
            // onResume before the reasons are published.
            if (adController != null) {
                adController.onDestroy();
            }
            adBlocked = true;
            onResume();
            getEventDispatcher().publish(AdEventType2.ON_AD_BLOCKED, state.toArray(new AdBlockReason[0]));
            // Forwards with an empty all-reasons set.
            onAdBlockedWithDetails(adView, state, new HashSet<>(), creativeId, campaignId);
        }

        @Override
        public boolean isWebViewBlocked() {
            return adBlocked;
        }

        @Override
        public void release() {
            onDestroyHook();
        }

        @Override
        public void clearBlocks() {
            // getShown works as a once-only guard: the first call sets it and any later call
            // returns at once.
            if (getShown().get()) {
                return;
            }
            getShown().set(true);
            publishFilterData();
            // Keyword extraction and analysis run as a posted task. The media type is published
            // right after posting, so it may go out before the analysis ends.
            TaskExecutor.getInstance().post(new RunnableTask(() -> analyzeAd(checkKeywords())));
            getEventDispatcher().publish(AdEventType2.ON_AD_TYPE_EXTRACTED, adHandler.getMediaType());
        }

        public final boolean checkKeywords() {
            try {
                // Runs the shared pattern over the handler's HTML to collect matches. Any
                // exception counts as no match.
                return containsBlockedKeywords(WebUtils.extractMatches(adHandler.getHtml(), AdSdkManager2.getDefaultInstance().getPattern()));
            } catch (Exception e) {
                MibeFenLog.ignore(e);
                return false;
            }
        }

        public final void publishFilterData() {
            if (adHandler != null) {
                AdFilterData filterData = adHandler.getFilterData();
                if (filterData != null) {
                    getEventDispatcher().publish(AdEventType2.ON_AD_FILTER_DATA_EXTRACTED, filterData);
                }
            }
        }

        @Override
        public void onAdBlockedWithDetails(WeakReference<WebView> view, Set<AdBlockReason> blockReasons, Set<AdBlockReason> allReasons, String creativeId, String campaignId) {
            // Sets clickBlocked, which isBlockingEnabled reports. view.get() may be null once the
            // WebView has been collected.
            clickBlocked = true;
            if (getAdNetworkParams().getEventsBridge() != null) {
                getAdNetworkParams().getEventsBridge().notifyAdIncident(getAdNetworkParams().getMediatorExtraData().getAdRef(), format, adHandler.getAdSdk(), adHandler.getAdSource(view.get()), adHandler.getAdUnitId(), getAdNetworkParams().getPublisherEventsBridge(), blockReasons, allReasons, creativeId, campaignId);
            }
        }

        public final void analyzeAd(boolean isHtmlContainsKeywords) {
            AdNetworkParams holder = AdBase.this.getAdNetworkParams();
            if (holder != null) {
                AdIncidentHandler eventsListener = holder.getEventsBridge();
                if (eventsListener != null && adHandler != null) {
                    AdInstanceInfo mediatorExtraData = holder.getMediatorExtraData();
                    Object adRef = (mediatorExtraData != null) ? mediatorExtraData.getAdRef() : null;
                    AdSdk sdk = adHandler.getAdSdk();
                    String adUnitId = adHandler.getAdUnitId();
                    AHListener listener = holder.getPublisherEventsBridge();
                    AdFilterData filterData = adHandler.getFilterData();
                    // An advertiser on the whitelist is reported as not analysed, and the method
                    // stops here whatever the keyword result.
                    if (filterData != null && filterData.isAdvertiserWhitelisted()) {
                        eventsListener.notifyAdAnalyzed(adRef, format, sdk, adUnitId, DirectMediationAdNotVerifyReason.NOT_ANALYZED_HOUSE_CAMPAIGN, listener);
                        return;
                    }
                    // HTML without keyword matches reports a loaded ad; when keywords were found,
                    // this method sends nothing.
                    if (!isHtmlContainsKeywords) {
                        eventsListener.notifyAdLoaded(adRef, format, sdk, adUnitId, listener);
                    }
                }
            }
        }

        @Override
        public boolean isBlockingEnabled() {
            // Reports clickBlocked, not adBlocked.
            return clickBlocked;
        }
    };

}
