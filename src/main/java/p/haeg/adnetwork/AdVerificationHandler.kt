/*
 * Verifies one native ad by turning its data into JSON, matching URLs in it against rules, and
 * then reporting either a clean load or a block or report incident. runVerification drives the
 * steps in order: buildJsonData creates and initialises the WebViewAd holder, processExtractedData
 * gathers matches and tells the holder, the event bus and the incident bridge, and resetState then
 * nulls almost every collaborator. After that reset, a second run finds null fields and takes the
 * empty or no-op branches. The outcome field collects merged results across processing and is set
 * back to UNKNOWN at the start of each run.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import org.json.JSONException
import org.json.JSONObject

class AdVerificationHandler<T>(
    private var adNetworkDetails: AdPair?,
    private var adNetworkParams: AdNetworkParams?,
    private var dataEnricher: ParamsEnricher?,
    private val eventBus: EventBus,
    private var publisherListener: AHListener?,
    private var internalEventsBridge: AdIncidentHandler?
) {
    private var adDataHolder: WebViewAd<T>? = null
    private var adUnitInfo = adNetworkDetails?.second
    private var verifier: UrlBlockResolver? = UrlBlockResolver()
    private var outcome = AdResult(AdStateResult.UNKNOWN)
    /**
     * Taken from the mediator extra data when the handler is built. It is null when the params or
     * their extra data are absent, and resetState clears it.
     */
    private var adObject: T? = adNetworkParams?.mediatorExtraData?.adRef as T?


    /**
     * Runs the verification on the ad's extracted data, then releases this handler's resources.
     */
    fun runVerification(): AdResult {

        // Starting from UNKNOWN means the merges in processExtractedData only hold this run's
        // results.
        outcome = AdResult(AdStateResult.UNKNOWN)

        var processingResult = AdResult(AdStateResult.UNKNOWN)
        try {
            val rawData = buildJsonData()

            processingResult = processExtractedData(rawData)
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }

        // Runs on both the success and the failure path, because the catch lets control continue
        // here.
        resetState()

        return processingResult
    }

    fun getAdResult(): AdResult {
        return outcome
    }

    fun buildEventInfo(): AdContextHolder {
        // The ad format is always NATIVE, while the parent format falls back to NATIVE only when
        // the mediator gives none.
        val eventInfo = AdContextHolder(adNetworkParams?.mediatorExtraData?.auctionId, adNetworkParams?.mediatorExtraData?.sdkVendor)
        eventInfo.adFormat(AdFormat.NATIVE)
        eventInfo.parentAdFormat(adNetworkParams?.mediatorExtraData?.format ?: AdFormat.NATIVE)
        eventInfo.adUnitId(adUnitInfo?.adUnitId)
        eventInfo.creativeId(adUnitInfo?.getCreativeId())
        return eventInfo
    }

    fun reportNoBlock() {
        internalEventsBridge?.apply {
            // Reports a load with no block. A missing placement id becomes an empty string.
            notifyAdLoaded(adObject, AdFormat.NATIVE, adUnitInfo?.getAdSdk(), adNetworkParams?.mediatorExtraData?.placementId ?: "", publisherListener)
        }
    }


    fun releaseAdDataHolder() {
        adDataHolder?.onSessionEnd()
    }


    /**
     * Releases the ad unit and resets the ad data holder.
     */
    fun releaseAdUnit() {
        adUnitInfo?.release()
        adDataHolder?.reset()
    }


    /**
     * Extracts the ad object's data into a JSONObject and creates the ad data holder for it.
     * @return A JSON object representing the extracted ad data.
     */
    fun buildJsonData(): JSONObject {
        // When the details or their extractor are null, the chain stops before adObject!! is
        // evaluated and an empty JSONObject is used. With an extractor present but no ad object,
        // the NullPointerException reaches the catch in runVerification.
        val rawData = adNetworkDetails?.first?.extractJson(adObject!!, adUnitInfo?.getAdViewWrapper()) ?: JSONObject()
        val eventInfo = buildEventInfo()
        val adUnitInfo = adUnitInfo
        val dataEnricher = dataEnricher
        val adFormat = adNetworkParams?.mediatorExtraData?.format ?: AdFormat.NATIVE
        val messageHandler = eventBus
        val hasCallback = internalEventsBridge?.hasCallback() ?: false
        val jsonData = adNetworkParams?.mediatorExtraData?.jsonData
        adDataHolder = WebViewAd(eventInfo, adUnitInfo, dataEnricher, adFormat, adObject, messageHandler, hasCallback, false, jsonData)

        // The local val lets the compiler smart-cast adUnitInfo, so init and the signal hookup
        // happen only when ad unit info exists.
        if (adUnitInfo != null) {

            adDataHolder?.init(adNetworkParams?.mediatorExtraData?.placementId ?: "", adUnitInfo, adUnitInfo.adUnitConfig, dataEnricher)
            adUnitInfo.getAdViewWrapper()?.adDataProvider?.let { adDataHolder?.addSignal(it) }
        }

        // The holder receives the same JSON object that is returned, and only when an ad object is
        // present.
        return rawData.also {
            adObject?.let { ad ->
                adDataHolder?.handleAdResponse(ad, it)
            }
        }
    }

    fun resetState() {
        publisherListener = null
        internalEventsBridge = null
        // The holder is destroyed before the ad unit. outcome releases its resources but keeps its
        // reference, so getAdResult still returns that object.
        adDataHolder?.destroy()
        adDataHolder = null
        adUnitInfo?.destroy()
        adUnitInfo = null
        adObject = null
        verifier = null
        dataEnricher = null
        adNetworkDetails = null
        adNetworkParams?.destroy()
        adNetworkParams = null
        outcome.releaseResources()
    }

    fun getMatches(internalData: JSONObject?): Set<AdDecision> {
        // Null input gives an empty set. A JSONException while flattening also gives an empty set
        // instead of propagating.
        if (internalData == null) return emptySet()

        return try {
            val flatJson = JsonUtils.toFlatJsonObject(internalData)
            verifier?.collectUrls(flatJson) ?: emptySet()
        }
        catch (e: JSONException) {
            emptySet()
        }
    }

    /**
     * Matches the extracted ad data against the verification rules and reports blocked or reported ads.
     * @return The aggregated AdResult.
     */
    fun processExtractedData(extractedData: JSONObject): AdResult {

        var processingResult = AdResult(AdStateResult.UNKNOWN)

        var app: String? = null
        var domain: String? = null
        var hasNestedMatches = false
        // This second data source is extracted from adRef without the view wrapper. Its matches
        // are joined with those from the flattened JSON below.
        val jsonPathData = adNetworkParams?.adRef?.let { objectRef ->
            adNetworkDetails?.first?.extractJson(objectRef)
        }

        // When the verifier is null, a new empty mutable set is used so that addAll still works.
        val matchedEvents = verifier?.collectUrls(jsonPathData) ?: mutableSetOf()
        matchedEvents.addAll(getMatches(extractedData))

        // With no matches the result becomes VERIFIED, is merged into outcome, and a clean load is
        // reported.
        if (matchedEvents.isEmpty()) {
            processingResult.changeAdStateIfNeeded(AdStateResult.VERIFIED)
            outcome.merge(processingResult)
            reportNoBlock()
            return processingResult
        }

        val blockingReasons = mutableSetOf<AdBlockReason>()
        val reportingReasons = mutableSetOf<AdBlockReason>()

        for (match in matchedEvents) {
            processingResult.changeAdStateIfNeeded(match.stateResult)
            processingResult.blockReasons.add(match.blockReason)
            // hasNestedMatches is never changed here, so every action is decided with false.
            when (match.getActionResult(hasNestedMatches)) {
                Callback.BLOCK_AND_SEND -> {
                    match.blockReason?.let { blockingReasons.add(it) }
                    // app and domain keep the first non-empty values seen among BLOCK or REPORT
                    // matches, in the set's iteration order.
                    if (app.isNullOrEmpty()) app = match.domainReason
                    if (domain.isNullOrEmpty()) domain = match.originalUrl

                    notifyMatch(extractedData, match, true)
                }
                Callback.REPORT_AND_SEND -> {
                    match.blockReason?.let { reportingReasons.add(it) }
                    if (app.isNullOrEmpty()) app = match.domainReason
                    if (domain.isNullOrEmpty()) domain = match.originalUrl

                    notifyMatch(extractedData, match, false)
                }

                else -> {}
            }
        }

        // A result that has only report reasons is still announced as a normal load.
        if(blockingReasons.isEmpty()) {
            reportNoBlock()
        }
        else {
            // On a block the holder is torn down and ON_AD_BLOCKED is published with every
            // blocking reason.
            adDataHolder?.onDestroy()
            eventBus.publish(AdEventType2.ON_AD_BLOCKED, blockingReasons.toTypedArray())
        }

        // Runs on both branches, even when both reason sets are empty because every match fell
        // into the else branch.
        reportBlockResults(blockingReasons, reportingReasons, app, domain)

        processingResult.userDefineApp = app
        processingResult.userDefineDomain = domain

        outcome.merge(processingResult)

        return processingResult
    }

    fun reportBlockResults(blockReasons: MutableSet<AdBlockReason>, reportReasons: MutableSet<AdBlockReason>, userDefineApp: String?, userDefineDomain: String?) {
        // Does nothing when adUnitInfo is null.
        adUnitInfo?.apply {
            internalEventsBridge?.notifyAdIncident(adObject, adNetworkParams?.mediatorExtraData?.format ?: AdFormat.NATIVE, getAdSdk(), getAdSource(adObject), adUnitId, publisherListener, blockReasons, reportReasons, userDefineApp, userDefineDomain)
        }
    }


    fun notifyMatch(extractedData: JSONObject, match: AdDecision, isBlock: Boolean) {
        // Does nothing when the ad object is null, which includes any time after resetState.
        adObject?.let {
            adDataHolder?.loadAdWithParams(
                it,
                extractedData,
                match,
                isBlock,
                false
            )
        }
    }

}
