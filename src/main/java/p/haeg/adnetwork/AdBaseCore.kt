package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Abstract base class for ad network implementations.
 *
 * Provides core lifecycle hooks, event publishing, and ad-network-specific abstraction
 * for the ad network integrations.
 *
 * Common ad network implementations extend this class to inherit standard
 * behaviors and can extend additionally with specific functionality through events and hooks.
 *
 * @property adNetworkParams Holds the parameters of the current ad.
 * @property features Optional feature controller supplying the display activity class names and polling flows.
 */
abstract class AdBaseCore(
    val adNetworkParams: AdNetworkParams,
    var features: FeatureFlowController?
) : AdBridge {

    /**
     * Shared by setup, isActivityAllowed and notifyAdView, and reset on destroy.
     */
    val activityFilter = ForegroundActivityWaiter()
    val eventTracker = WebViewExtractor()
    /**
     * Starts as the params' event bus, but it is a var; destroy unsubscribes from this field while
     * registerForceCloseListeners subscribes on adNetworkParams.eventBus, so both must stay the
     * same bus.
     */
    var eventDispatcher: EventBus = adNetworkParams.eventBus

    var shown = AtomicBoolean(false)

    init {
        // Runs during construction, before subclass fields are initialized, so an override of
        // setup or onAdActivityDisplayed must not rely on subclass state.
        setup(
            adNetworkParams.mediatorExtraData.adFormat,
            features?.featuresParams?.displayActivityClassNameList,
        ) {
            // here the ad displayed hook is injected in each network implementation
            onAdActivityDisplayed(it)
        }
    }

    /**
     * Read fresh on each access, so it becomes null once destroy has cleared features.
     */
    val displayActivityClassNames: List<String>?
        get() = features?.featuresParams?.displayActivityClassNameList

    // hooks
    open fun resetActivityFilter() {
        activityFilter.reset()
    }

    /**
     * Called after an ad activity has been detected and displayed.
     * Publishes the [AdEventType2.ON_AD_ACTIVITY_DISPLAYED] event.
     *
     * @param activity The newly displayed ad activity.
     */
    open fun onAdActivityDisplayed(activity: Activity) {
        eventDispatcher.publish(AdEventType2.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    /**
     * Called before the ad is forcibly closed due to a time limit.
     * Notifies the callback of the events bridge, if any.
     *
     * @param activity The active ad activity being closed.
     */
    open fun beforeAdForceCloseTimeLimit(activity: Activity) {
        adNetworkParams.eventsBridge?.callback?.notifyTimeLimit(adNetworkParams)
    }

    /**
     * Called before the ad is forcibly closed because the click threshold was exceeded.
     * Notifies the callback of the events bridge, if any.
     *
     * @param activity The active ad activity being closed.
     */
    open fun beforeAdForceCloseClickThreshold(activity: Activity) {
        adNetworkParams.eventsBridge?.callback?.notifyClicksThreshold(adNetworkParams)
    }

    // Public methods for ad network implementations

    /**
     * Checks whether the displayed activity is among the given ad activities.
     *
     * @param activityClassNameList The list of allowed activity class names.
     * @return True if the activity is allowed, false otherwise.
     */
    open fun isActivityAllowed(activityClassNameList: MutableList<String>): Boolean {
        return activityFilter.containsDisplayActivity(activityClassNameList)
    }

    /**
     * Notifies that the ad has been rendered in the view hierarchy
     * by passing the network-specific ad view to the activity filter.
     *
     * @param adNetworkView The network-specific view object associated with the ad.
     */
    open fun notifyAdView(adNetworkView: Any) {
        activityFilter.onAdViewReady(adNetworkView)
    }


    // ===== EVENT HANDLER FUNCTION =====

    internal open fun onAdDisplayed(adNetworkView: Any) {
        // Reports the mediator's ad view as consumed, not the network view passed in.
        notifyUserConsumed(adNetworkParams.mediatorExtraData.getAdRef())
        eventDispatcher.publish(AdEventType2.ON_AD_DISPLAYED, adNetworkView)
        // Published before the view reaches the activity filter, so ON_AD_DISPLAYED listeners run
        // first.
        notifyAdView(adNetworkView)
        // Called on every display, so showing the same instance twice subscribes the handlers
        // again.
        registerForceCloseListeners()
    }

    /**
     * Publishes [AdEventType2.APP_ON_USER_CONSUMED] for the given view if it passes validation.
     */
    fun notifyUserConsumed(view: Any?) {
        if (view != null) {
            AdSdkManager.scope.publish(AdEventType2.APP_ON_USER_CONSUMED, view)
        }
    }

    open fun onAdShown(adNetworkView: Any) = onAdDisplayed(adNetworkView)

    override fun setAdObject(adObject: Any?) {
        adObject?.let { onAdShown(it) }
    }

    override fun onAdClicked() {
        eventDispatcher.publish(AdEventType2.ON_AD_CLICKED, true)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.getAdRef())
        eventDispatcher.publish(AdEventType2.ON_AD_LOADED, adNetworkView)
    }

    override fun onAdClosed() {
        // Polling stops before ON_AD_CLOSED goes out, so close listeners see no more polling.
        features?.stopPollingFlow()
        eventDispatcher.publish(AdEventType2.ON_AD_CLOSED, null)
    }

    open fun onResume() {
    }

    override fun show() = onResume()

    override fun pause() {
        // Pausing starts the format flow of the features, if any; nothing happens once features is
        // null.
        features?.startFormatFlow()
    }

    override fun getAdSession(): AdNetworkParams = adNetworkParams

    open fun setup(
        adFormat: AdFormat,
        displayActivityClassNameList: List<String>?,
        onActivityInvoked: (Activity) -> Unit,
    ) {
        activityFilter.setup(adFormat, displayActivityClassNameList, onActivityInvoked)
    }

    fun registerForceCloseListeners() {
        // Bound references to this instance; destroy removes the same handlers from
        // eventDispatcher.
        adNetworkParams.eventBus.subscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceCloseTimeLimit)
        adNetworkParams.eventBus.subscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceCloseClickThreshold)
    }

    /**
     * Hook for subclasses.
     */
    open fun onDestroyHook() {
        // Default: no-op. Subclasses can override as needed.
    }

    /**
     * Cleans up the ad instance: resets the activity filter, unsubscribes the force-close
     * listeners and releases the params, the event tracker and the features.
     */
    override fun destroy() {
        // The order matters: the filter is reset and listeners removed before the params are
        // destroyed, so no force-close callback reaches destroyed params.
        resetActivityFilter()
        eventDispatcher.unsubscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceCloseTimeLimit)
        eventDispatcher.unsubscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceCloseClickThreshold)

        adNetworkParams.destroy()
        eventTracker.cancel()
        features?.destroy()
        // Cleared so later pause, onAdClosed or displayActivityClassNames calls skip the destroyed
        // controller.
        features = null
    }
}
