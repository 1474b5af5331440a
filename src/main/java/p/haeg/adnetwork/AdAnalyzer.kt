package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

/**
 * Contract between the engine and a mediator integration: analysis, the ad's clicks and close,
 * and notification of ad objects.
 */
interface AdAnalyzer {
    fun analyzeAd(data: AdAnalysisParameters, listener: AHAnalyzeListener): AdAnalysisResult?
    fun onAdClicked(adObject: Any?, adFormat: AdFormat)
    fun onAdClosed(adObject: Any?, adFormat: AdFormat)
    fun notifyAd(adObject: Any?)
}
