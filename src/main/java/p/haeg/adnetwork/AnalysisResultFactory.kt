/*
 * Converts between ad analysis inputs and incident reports. createAnalysisParameters packs raw ad
 * fields into AdAnalysisParameters, and toAdIncidentInfo copies the view, format, network, unit id
 * and network creative id into a new AdIncidentInfo. AnalysisResultFactory exposes both as static
 * create overloads for Java callers.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters

fun AdAnalysisParameters.toAdIncidentInfo(): AdIncidentInfo {
    // Only these five fields carry over; content, network unit id, mediation creative id and extra
    // data are dropped.
    return AdIncidentInfo().apply {
        view = adObject
        adFormat = this@toAdIncidentInfo.adFormat
        adNetwork = adNetworkSdk
        unitId = mediationUnitId
        creativeId = adNetworkCid
    }
}

fun createAnalysisParameters(
    adFormat: AdFormat,
    adObject: Any,
    adContent: String?,
    mediationUnitId: String?,
    adNetworkUnitId: String?,
    mediationCid: String?,
    adNetworkCid: String?,
    extraData: Map<String, Any>?,
    adNetworkSdk: AdSdk
): AdAnalysisParameters {
    // A null mediation unit id becomes an empty string, while the other nullable fields pass
    // through unchanged.
    return AdAnalysisParameters(
        adObject,
        adFormat,
        adNetworkSdk,
        mediationUnitId ?: "",
        adNetworkUnitId,
        adContent,
        mediationCid,
        adNetworkCid,
        extraData
    )
}

/** The name under which the analyzers call the two builders above. */
object AnalysisResultFactory {
    @JvmStatic
    fun create(params: AdAnalysisParameters): AdIncidentInfo = params.toAdIncidentInfo()

    @JvmStatic
    fun create(
        adFormat: AdFormat,
        adObject: Any,
        adContent: String?,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        adNetworkSdk: AdSdk
    ): AdAnalysisParameters = createAnalysisParameters(
        adFormat, adObject, adContent, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, adNetworkSdk
    )
}
