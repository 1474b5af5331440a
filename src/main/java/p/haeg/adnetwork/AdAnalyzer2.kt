/*
 * Acts as the native-format ad analyzer: it keeps the analysis parameters, mediation info and
 * handler objects that callers set through paired getters and setters, and drives analysis through
 * analyzeAd. analyzeAd prepares the parameters, then validates them. When validation returns null,
 * it queues onNativeAdReady through push, checks for a missing load request and initializes the
 * result. onNativeAdReady turns the stored parameters into an AdInstanceInfo for setupAdProvider,
 * then signals the loaded view. Synchronous verification answers DO_NOT_WAIT without reading its
 * inputs.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import kotlinx.coroutines.CoroutineScope

open class AdAnalyzer2<T : Any>(var mediationParams: MediationParams?) : AdProvider2<T>, AdAnalyzer, AdVerifier {
    /**
     * Each field from here to adNetworkParams backs one getter/setter pair below:
     * analysisParameters the ad parameters, adHolder the state holder, adResult the ad container,
     * adResultHolder the event bridge and adNetworkParams the load request.
     */
    var analysisParameters: AdAnalysisParameters? = null
    var adHolder: AdVerificationHandler<T>? = null
    var adResult: FeatureFlowController? = null
    var adResultHolder: ParamsEnricher? = null
    var adNetworkParams: BaseAdapter? = null
    private var scope: CoroutineScope = ScopeProvider.instance.scope
    /**
     * Declared after scope because property initializers run in source order; moved above it,
     * EventBus would be built while scope is still unset.
     */
    val mediatorHolder: EventBus = EventBus(scope)
    val eventTracker: AdIncidentHandler = AdIncidentHandler()

    init {
        // Runs on every construction and writes SUCCESS_INIT for NATIVE into the shared
        // DashboardData map, overwriting any earlier value for that key.
        DashboardData.instance.initializationStates[AdFormat.NATIVE] = IntegrationStatus.SUCCESS_INIT
    }

    override fun verifyAd(adObject: Any, adContent: String?, adNetworkSdk: AdSdk,
                          mediationUnitId: String?, adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?,
                          extraData: Map<String, Any?>?, mediationEvent: AdQualityTimeoutListener
    ): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun verifyAdAsync(adObject: Any, adContent: String?, adNetworkSdk: AdSdk,
                               mediationUnitId: String?, adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?,
                               extraData: Map<String, Any?>?, displayMediationEvent: AdQualityListener?
    ) {
    }

    fun runAnalysis(nativeParams: AdAnalysisParameters, bridge: AHAnalyzeListener?) {
        prepareAnalysis(nativeParams, bridge)
    }

    fun validateParameters(nativeParams: AdAnalysisParameters): AdAnalysisResult? {
        return validateAdParameters(nativeParams)
    }

    /**
     * When analysisParameters is null, only notifyAdLoaded runs. Otherwise the info's adUnitId
     * prefers adNetworkCid over mediationCid, so null and "m1" give "m1". Its adObject becomes
     * bidResponse, while setupAdProvider still gets the raw it.adObject.
     */
    fun onNativeAdReady(nativeView: T) {
        analysisParameters?.let {
            val instanceInfo = AdInstanceInfo(
                getMediatorInfo()?.mediation ?: AdSdk.NONE,
                it.adObject,
                AdFormat.NATIVE,
                it.adNetworkUnitId
            ).apply {
                adUnitId = it.adNetworkCid ?: it.mediationCid
                adObject = it.bidResponse
                setExtras(it.extraData, it.adFormat)
                auctionId = it.adNetworkUnitId
                sdkVendor = it.adNetworkSdk
            }
            setupAdProvider(it.adObject, instanceInfo)
        }
        notifyAdLoaded(nativeView)
    }

    /**
     * runAnalysis runs before validation, so prepareAnalysis sees data first. A non-null
     * validation result goes to the listener and is returned at once. Only a null result reaches
     * push, whose block reads getAdParameters() when it runs and casts its adObject to T. The
     * block is queued before isInvalidAd is checked, so it is queued even when INVALID_AD_OBJECT
     * is returned. initAdResult runs only when both checks pass.
     */
    override fun analyzeAd(data: AdAnalysisParameters, listener: AHAnalyzeListener): AdAnalysisResult? {
        runAnalysis(data, listener)
        validateParameters(data)?.let {
            listener?.onAdAnalyzed(it, AnalysisResultFactory.create(data))
            return it
        }?: push { onNativeAdReady(getAdParameters()?.adObject as T) }

        if (isInvalidAd()) {
            listener?.onAdAnalyzed(AdAnalysisResult.INVALID_AD_OBJECT, AnalysisResultFactory.create(data))
            return AdAnalysisResult.INVALID_AD_OBJECT
        }
        initAdResult()
        return null
    }

    override fun getAdContainer(): FeatureFlowController? {
        return adResult
    }

    override fun setAdContainer(adContainer: FeatureFlowController?) {
        adResult = adContainer
    }

    override fun getAdParameters(): AdAnalysisParameters? {
        return analysisParameters
    }

    override fun setAdParameters(params: AdAnalysisParameters?) {
        analysisParameters = params
    }

    override fun getLoadRequest(): BaseAdapter? {
        return adNetworkParams
    }

    override fun setLoadRequest(gam: BaseAdapter?) {
        adNetworkParams = gam
    }

    override fun getAdUnitId(): String? = null

    override fun onAdClicked(adObject: Any?, adFormat: AdFormat) {
    }

    override fun onAdClosed(adObject: Any?, adFormat: AdFormat) {
    }

    override fun notifyAd(ad:Any?){
    }

    override fun getAdStateHolder(): AdVerificationHandler<T>? {
        return adHolder
    }

    fun getNullVoid(): Void? {
        return null
    }

    override fun setAdStateHolder(adObject: AdVerificationHandler<T>?) {
        adHolder = adObject
    }

    override fun getMediatorInfo(): MediationParams? {
        return mediationParams
    }

    override fun setMediatorInfo(mediatorInfo: MediationParams?) {
        mediationParams = mediatorInfo
    }

    override fun setEventBridge(bridge: ParamsEnricher?) {
        adResultHolder = bridge
    }

    override fun getEventBridge(): ParamsEnricher? {
        return adResultHolder
    }

    fun isInvalidAd(): Boolean {
        return super.isLoadRequestMissing()
    }

    override fun getScope(): CoroutineScope = scope

    override fun getEventDispatcher(): EventBus = mediatorHolder

    override fun getAdHandler(): AdIncidentHandler? = eventTracker
}
