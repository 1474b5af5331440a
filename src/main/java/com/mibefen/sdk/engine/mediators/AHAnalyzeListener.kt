/*
 * The single callback delivers both the analysis result and the incident details.
 */
package com.mibefen.sdk.engine.mediators

import com.mibefen.sdk.engine.listeners.AdIncidentInfo

/** Hears the result of an ad analysis requested through analyzeAd. */
interface AHAnalyzeListener {
    fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo)
}
