/*
 * Forwards each analysis result to the wrapped listener, if there is one. For native ads only, it
 * then passes the analyzed view from the incident info to AdSdkManager.removeAd.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

/**
 * Wraps the analyze listener and unregisters native ads once they have been analyzed
 */
internal class AnalyzeListenerWrapper(private val originalListener: AHAnalyzeListener?) :
    AHAnalyzeListener {
    private fun notifyNativeAnalyzed(adFormat: AdFormat, adObject: Any?) {
        if (adFormat == AdFormat.NATIVE) {
            AdSdkManager.removeAd(adObject, AdFormat.NATIVE)
        }
    }

    override fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo) {
        // The original listener is told first, so it receives the result before the native ad is
        // removed.
        originalListener?.onAdAnalyzed(result, info)
        notifyNativeAnalyzed(info.adFormat, info.view)
    }
}
