/*
 * Implementers must handle both analysis results and onAdBlocked from AHListener.
 */
package com.mibefen.sdk.engine.listeners

/** An AHListener that also hears how each ad was analyzed. */
interface AHAnalyze : AHListener {
    fun onAdAnalyzed(adAnalyzedInfo: AdAnalyzedInfo)
}
