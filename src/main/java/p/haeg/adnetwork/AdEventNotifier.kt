/*
 * Relays ad verification outcomes to two optional listeners: a timeout listener that receives the
 * network id, the network name and a wall-clock timestamp, and an analyze listener that receives
 * an AdAnalysisResult with an AdIncidentInfo. Each notify method calls whichever listeners are
 * currently non-null, so a missing listener just skips its half of the event. Time-limit and
 * clicks-threshold events reach only the analyze listener and take format, unit id and network
 * from the params' mediatorExtraData. After release both references are null and every notify call
 * does nothing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

/**
 * Both listeners are mutable so release can drop them, and either may already be null from
 * construction.
 */
internal class AdEventNotifier(
    private var listener: AdQualityTimeoutListener? = null,
    private var analyzeListener: AHAnalyzeListener? = null,
) {

    fun notifyNotVerified(
        adObject: Any?,
        adFormat: AdFormat,
        reason: DirectMediationAdNotVerifyReason,
        adSdk: AdSdk,
        adunitId: String,
    ) {
        // The timestamp is read at the moment of the call, not when the ad was checked.
        listener?.onAdNotVerified(
            adObject,
            adFormat,
            reason,
            adSdk.id,
            adSdk.name,
            System.currentTimeMillis()
        )
        // The incident info here carries only view, format, unit id and network, with no block or
        // report reasons.
        analyzeListener?.onAdAnalyzed(
            reason.toAnalysisResultFromReason(),
            buildIncidentInfo(adObject, adFormat, adunitId, adSdk)
        )
    }

    fun notifyTimeLimit(adNetworkParams: AdNetworkParams) {
        analyzeListener?.onAdAnalyzed(
            AdAnalysisResult.TIME_LIMIT_WILL_EXECUTE,
            buildIncidentInfo(
                adNetworkParams.adRef,
                adNetworkParams.mediatorExtraData.adFormat,
                adNetworkParams.mediatorExtraData.adUnitId,
                adNetworkParams.mediatorExtraData.adNetworkSdk
            )
        )
    }

    fun notifyVerified(
        adObject: Any?,
        adFormat: AdFormat,
        adSdk: AdSdk,
        adunitId: String,
    ) {
        listener?.onAdVerified(adObject, adFormat, adSdk.id, adSdk.name, System.currentTimeMillis())
        analyzeListener?.onAdAnalyzed(
            AdAnalysisResult.AD_ANALYZED_ON_LOAD,
            buildIncidentInfo(adObject, adFormat, adunitId, adSdk)
        )
    }

    fun notifyIncident(
        adObject: Any?,
        adFormat: AdFormat,
        adSdk: AdSdk,
        creativeId: String?,
        adunitId: String,
        blockReasons: Set<AdBlockReason>,
        reportReasons: Set<AdBlockReason>,
        userDefineApp: String?,
        userDefineDomain: String?,
        shouldLoadAd: Boolean,
        isDisplay: Boolean
    ) {
        // The timeout listener gets every incident, even when both reason sets are empty; a null
        // creativeId is passed as an empty string here, while the analyze listener below keeps the
        // null.
        listener?.onAdIncident(
            adObject,
            adFormat,
            adunitId,
            adSdk.id,
            adSdk.name,
            creativeId.orEmpty(),
            blockReasons.toTypedArray(),
            reportReasons.toTypedArray(),
            System.currentTimeMillis()
        )

        analyzeListener?.run {
            val adIncidentInfo = AdIncidentInfo(
                blockReasons.toTypedArray(),
                reportReasons.toTypedArray(),
                shouldLoadAd,
                userDefineApp,
                userDefineDomain
            ).apply {
                this.view = adObject
                this.adFormat = adFormat
                this.unitId = adunitId
                this.adNetwork = adSdk
                this.creativeId = creativeId
            }

            // Block reasons win: with both sets non-empty the result is a block, though the info
            // still carries both arrays; with both empty the analyze listener is not called at
            // all.
            if (blockReasons.isNotEmpty()) {
                onAdAnalyzed(
                    if (isDisplay) {
                        AdAnalysisResult.BLOCKED_AFTER_AD_DISPLAY
                    } else {
                        AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY
                    },
                    adIncidentInfo
                )
            } else if (reportReasons.isNotEmpty()) {
                onAdAnalyzed(AdAnalysisResult.INCIDENT_REPORT, adIncidentInfo)
            }
        }
    }

    fun notifyClicksThreshold(adNetworkParams: AdNetworkParams) {
        analyzeListener?.onAdAnalyzed(
            AdAnalysisResult.CLICKS_THRESHOLD_WILL_EXECUTE,
            buildIncidentInfo(
                adNetworkParams.adRef,
                adNetworkParams.mediatorExtraData.adFormat,
                adNetworkParams.mediatorExtraData.adUnitId,
                adNetworkParams.mediatorExtraData.adNetworkSdk
            )
        )
    }

    /**
     * Shared by the verified, not-verified, time-limit and clicks-threshold events, so their
     * reasons and load flag stay at the no-argument constructor's values.
     */
    private fun buildIncidentInfo(
        adObject: Any?,
        adFormat: AdFormat?,
        adUnitId: String,
        adSdk: AdSdk?
    ) = AdIncidentInfo().apply {
        this.view = adObject
        this.adFormat = adFormat
        this.unitId = adUnitId
        this.adNetwork = adSdk
    }

    /**
     * Only the timeout listener is asked to release itself; the analyze listener reference is
     * merely cleared.
     */
    fun release() {
        listener?.release()
        listener = null
        analyzeListener = null
    }
}
