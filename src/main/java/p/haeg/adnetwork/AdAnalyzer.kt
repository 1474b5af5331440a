package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

/**
 * Contract between the engine and a mediator integration: analysis, plus registration and
 * notification of ad objects.
 */
interface AdAnalyzer {
    fun analyzeAd(data: AdAnalysisParameters, listener: AHAnalyzeListener): AdAnalysisResult?
    fun registerAd(adObject: Any?, adFormat: AdFormat)
    fun unregisterAd(adObject: Any?, adFormat: AdFormat)
    fun notifyAd(adObject: Any?)
}
