/*
 * Defines an ad provider contract in which implementations hold per-ad state behind getters and
 * setters, while AdProviderHelper supplies the shared behaviour that the default methods forward
 * to. That state covers the analysis parameters, mediation params, feature container, event
 * bridge, load request and verification holder. prepareAnalysis stores the parameters,
 * setupAdProvider builds AdNetworkParams and a load request through the adapter factory, and
 * initAdResult then builds a verification holder from that load request and runs it. dismiss
 * publishes ON_AD_CLOSED and tears the state down through release, which nulls the held objects so
 * the provider can start over.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import kotlinx.coroutines.CoroutineScope

interface AdProvider2<T> : AdAdapter {
    /**
     * Get the parameters of the ad to analyze.
     */
    fun getAdParameters(): AdAnalysisParameters?

    /**
     * Used for managed verification.
     */
    fun getAdStateHolder(): AdVerificationHandler<T>?

    /**
     * Get the container feature data.
     */
    fun getAdContainer(): FeatureFlowController?

    /**
     * Get the callback handler data.
     */
    fun getEventBridge(): ParamsEnricher?

    /**
     * Get the mediation data parameters.
     */
    fun getMediatorInfo(): MediationParams?

    /**
     * Build the ad network parameters for the given ad.
     */
    fun requestAd(
        ad: Any,
        mediatorExtraData: AdInstanceInfo,
        adNetworkAdapterName: String?,
    ): AdNetworkParams = AdProviderHelper.buildAdRequest(this, ad, mediatorExtraData, adNetworkAdapterName)

    /**
     * Set the load request.
     */
    fun setLoadRequest(loadRequest: BaseAdapter?)

    /**
     * point of verification.
     */
    fun getAdHandler(): AdIncidentHandler?

    /**
     * Set the data parameters.
     */
    fun setAdParameters(adParameters: AdAnalysisParameters?)

    /**
     * Set the mediation data parameters.
     */
    fun setMediatorInfo(mediatorInfo: MediationParams?)

    /**
     * Set the container feature data.
     */
    fun setAdContainer(adContainer: FeatureFlowController?)

    /**
     * Set the callback handler data.
     */
    fun setEventBridge(eventBridge: ParamsEnricher?)

    /**
     * Set the holder and process state of the verification.
     */
    fun setAdStateHolder(adStateHolder: AdVerificationHandler<T>?)

    /**
     * Get the coroutine scope.
     */
    fun getScope(): CoroutineScope

    /**
     * Get the event dispatcher for the event handling.
     */
    fun getEventDispatcher(): EventBus

    /**
     * Get the load request.
     */
    fun getLoadRequest(): BaseAdapter?

    // The shared behaviour below, for implementations to call as their own.
    fun prepareAnalysis(adDataParams: AdAnalysisParameters, listener: AHAnalyzeListener?) =
        AdProviderHelper.analyzeAd(this, adDataParams, listener)

    /**
     * Returns null when the parameters pass every check, and otherwise returns the first failing
     * reason.
     */
    fun validateAdParameters(adParameters: AdAnalysisParameters): AdAnalysisResult? =
        AdProviderHelper.validateAdParameters(this, adParameters)

    fun isLoadRequestMissing(): Boolean = AdProviderHelper.isLoadRequestMissing(this)

    fun notifyAdLoaded(o: T) = AdProviderHelper.notifyAdLoaded(this, o)

    fun initAdResult(): AdResult? = AdProviderHelper.initAdResult(this)

    /**
     * The load may take several request attempts when the adapter reports a pending redirect; see
     * loadAd.
     */
    fun setupAdProvider(
        ad: Any,
        mediatorExtraData: AdInstanceInfo,
        adAdapterName: String? = null
    ) {
        AdProviderHelper.loadAd(this, ad, mediatorExtraData, adAdapterName)
    }

    /**
     * Releases the current load request and drops it. This runs before every new request attempt
     * and during release.
     */
    fun prepareAd() = AdProviderHelper.clearLoadRequest(this)
    /**
     * Has the same effect as notifyAdLoaded: it resets the verification state, then forwards and
     * publishes the loaded ad.
     */
    fun onAdLoaded(o: T) = notifyAdLoaded(o)
    fun onAdDataReceived(o: Any?) = AdProviderHelper.onAdDataReceived(this, o)
    fun onAdDataEmpty() = AdProviderHelper.onAdDataEmpty(this)
    fun resetState() {
        getAdStateHolder()?.resetState()
    }

    /** Runs the ad-ready work before the caller checks the load request. */
    fun push(block: () -> Unit) = block()

    override fun setAdView(adView: Any?) {}
    override fun notifyLoaded() {}
    /**
     * Null before prepareAnalysis has stored parameters, and again after release clears them.
     */
    override fun getAdObject(): Any? = getAdParameters()?.adObject
    /**
     * The load and display results come from the same verification holder, so both report the same
     * state. Both are UNKNOWN when no holder exists.
     */
    override fun getLoadResult(): AdResult = AdProviderHelper.getAdResult(this)
    override fun getDisplayResult(): AdResult = AdProviderHelper.getAdResult(this)
    override fun show() = AdProviderHelper.onAdShown(this)
    override fun dismiss() = AdProviderHelper.handleAdClosed(this)
    override fun release() = AdProviderHelper.release(this)

    /**
     * Holds the shared logic behind the interface defaults. It works only through the provider's
     * getters and setters, so all state stays in the implementation.
     */
    object AdProviderHelper {

        fun <T> destroy(provider: AdProvider2<T>) {
            release(provider)
        }

        fun <T> isLoadRequestMissing(provider: AdProvider2<T>): Boolean = provider.getLoadRequest() == null

        // Creates a container only when none is set, so repeated calls keep the first one. The
        // container is always built with NATIVE format, an empty activity list and no ad unit id,
        // and a missing SDK or mediation value falls back to AdSdk.NONE.
        fun <T> createAdContainer(provider: AdProvider2<T>) {
            if (provider.getAdContainer() == null) {
                provider.setAdContainer(
                    FeatureFlowController(
                        FeaturesParams(
                            eventBus = provider.getEventDispatcher(),
                            coroutineScope = provider.getScope(),
                            adSdk = provider.getAdParameters()?.adNetworkSdk
                                ?: AdSdk.NONE,
                            displayActivityClassNameList = listOf(),
                            presentationAdFormat = AdFormat.NATIVE,
                            mediationSdk = provider.getMediatorInfo()?.mediation
                                ?: AdSdk.NONE,
                            adUnitId = null
                        )
                    )
                )
            }
        }

        // Returns UNKNOWN when there is no holder, for example before initAdResult or after
        // release.
        fun <T> getAdResult(provider: AdProvider2<T>): AdResult = provider.getAdStateHolder()?.getAdResult() ?: AdResult(AdStateResult.UNKNOWN)

        // Releases only the holder's ad data. The holder itself stays, so getAdResult keeps
        // reporting its state.
        fun <T> onAdShown(provider: AdProvider2<T>) {
            provider.getAdStateHolder()?.releaseAdDataHolder()
        }

        fun <T> onAdClicked(provider: AdProvider2<T>) {
            provider.getAdStateHolder()?.releaseAdUnit()
        }

        fun <T> clearLoadRequest(provider: AdProvider2<T>) {
            // The old request is released before the reference is dropped, so its resources are
            // freed rather than just unreferenced.
            provider.getLoadRequest()?.release()
            provider.setLoadRequest(null)
        }

        // Tears down in order: the ad handler, the event dispatcher, the container, the
        // verification holder, the event bridge, the load request (through prepareAd) and then the
        // analysis and mediation parameters. The ad handler is destroyed but not cleared, because
        // the interface has no setter for it.
        fun <T> release(provider: AdProvider2<T>) {
            provider.getAdHandler()?.destroy()
            provider.getEventDispatcher().reset()
            provider.getAdContainer()?.destroy()
            provider.setAdContainer(null)
            provider.getAdStateHolder()?.resetState()
            provider.setAdStateHolder(null)
            provider.setEventBridge(null)
            provider.prepareAd()
            provider.setAdParameters(null)
            provider.setMediatorInfo(null)
            provider.getEventDispatcher().reset()
        }

        // Publishes the close event with the value true. destroy runs only inside the callback
        // given to awaitEvents for that same event type, so the teardown is tied to that event
        // rather than run immediately.
        fun <T> handleAdClosed(provider: AdProvider2<T>) {
            val eventType = AdEventType2.ON_AD_CLOSED
            provider.getEventDispatcher().publish(eventType, true)
            provider.getEventDispatcher().awaitEvents(arrayOf(eventType)) {
                destroy(provider)
            }
        }

        // Stores the parameters and gives the ad handler a new AdEventNotifier that wraps the
        // listener. A null listener is passed through as is, and nothing is stored on the handler
        // if there is no handler.
        fun <T> analyzeAd(
            provider: AdProvider2<T>,
            adDataParams: AdAnalysisParameters,
            listener: AHAnalyzeListener?
        ) {
            provider.setAdParameters(adDataParams)
            provider.getAdHandler()?.setCallback(AdEventNotifier(analyzeListener = listener))
        }

        fun <T> loadAd(
            provider: AdProvider2<T>,
            ad: Any,
            mediatorExtraData: AdInstanceInfo,
            adAdapterName: String?
        ) {
            // The adapter name may change between attempts. It starts as the caller's value and is
            // replaced by each consumed redirect's adapterName.
            var adapterName = adAdapterName
            // Carries the redirect from one attempt into the renderer of the next AdNetworkParams.
            // It is null on the first attempt, so the first request has no renderer.
            var redirect: ScarBiddingRedirectData? = null
            // Requests the ad again, at most five times, while the load request resolves to a redirect.
            for (attempt in 1..5) {
                // Each attempt starts from a prepared provider and replaces the previous load
                // request with a new one built from a fresh AdNetworkParams.
                provider.prepareAd()
                val adHolder = provider.requestAd(ad, mediatorExtraData, adapterName)
                adHolder.renderer = redirect
                provider.setLoadRequest(AdNetworkAdapterFactory.createAdapter(adHolder))
                redirect = provider.getLoadRequest().getAdParamsConfig()
                // The loop stops when there is no redirect or when consumePending returns false.
                // For example, one pending redirect leads to a second attempt that uses the
                // redirect's adapter name; if that attempt returns no redirect, two attempts have
                // run in total.
                if (redirect == null || !redirect.consumePending()) {
                    break
                }
                // This changes the caller's mediatorExtraData in place, so the vendor stays
                // AdSdk.NONE after loadAd returns.
                mediatorExtraData.setSdkVendor(AdSdk.NONE)
                adapterName = redirect.adapterName
            }
        }

        fun <T> notifyAdLoaded(provider: AdProvider2<T>, o: T) {
            // The earlier verification state is cleared before the ad is forwarded to the adapter
            // pair's second element and published as ON_AD_LOADED.
            provider.resetState()
            provider.getLoadRequest()?.getAdPair()?.second?.onAdLoaded(o)
            provider.getEventDispatcher().publish(AdEventType2.ON_AD_LOADED, o)
        }

        fun <T> buildAdRequest(
            provider: AdProvider2<T>,
            ad: Any,
            mediatorExtraData: AdInstanceInfo,
            adAdapterName: String? = null,
        ): AdNetworkParams =
            AdNetworkParams(provider.getAdHandler(), mediatorExtraData, ad, provider.getEventDispatcher(), provider.getMediatorInfo()?.publisherEvents, provider.getMediatorInfo()?.inAppBidding).apply {
                // A null adapter name becomes an empty ad unit id. publisherEvents and
                // inAppBidding are null when no mediation info is set.
                this.adUnitId = adAdapterName ?: ""
            }

        // Should run after setupAdProvider, because the holder reads the ad pair and params from
        // the current load request; both are null if no request exists. Each call replaces any
        // earlier holder with a new one and returns that holder's verification result.
        fun <T> initAdResult(provider: AdProvider2<T>): AdResult? {
            provider.setAdStateHolder(
                AdVerificationHandler(
                    adNetworkDetails = provider.getLoadRequest()?.getAdPair(),
                    adNetworkParams = provider.getLoadRequest()?.getParams(),
                    dataEnricher = provider.getEventBridge(),
                    eventBus = provider.getEventDispatcher(),
                    null,
                    internalEventsBridge = provider.getAdHandler()
                )
            )
            return provider.getAdStateHolder()?.runVerification()
        }

        /**
         * Returns the reason the parameters can't be analyzed, or null when they can.
         */
        fun <T> validateAdParameters(
            provider: AdProvider2<T>,
            adParameters: AdAnalysisParameters
        ): AdAnalysisResult? {
            // Checks run in order: unit id, then SDK enabled, then adapter version. An empty unit
            // id on a disabled SDK therefore reports MISSING_AD_NETWORK_UNIT_ID. TextUtils.isEmpty
            // treats both null and "" as empty.
            return when {
                TextUtils.isEmpty(adParameters.adNetworkUnitId) -> AdAnalysisResult.MISSING_AD_NETWORK_UNIT_ID
                AdSdkManager2.getDefaultInstance().isAdSdkEnabled(adParameters.adNetworkSdk)
                        .not() -> AdAnalysisResult.UNSUPPORTED_AD_NETWORK

                else -> {
                    if (AdapterRegistry.getAdapterStatus(adParameters.adNetworkSdk) == AdapterStatus.VERSION_MISMATCH) AdAnalysisResult.VERSION_MISMATCH else null
                }
            }
        }

        // These hooks do nothing in the shared logic.
        fun <T> onAdDataReceived(provider: AdProvider2<T>, o: Any?) = Unit
        fun <T> onAdDataEmpty(provider: AdProvider2<T>) = Unit

    }
}
