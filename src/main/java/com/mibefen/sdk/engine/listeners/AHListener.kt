/*
 * Holds the single callback that AHAnalyze and AHIncident build on.
 */
package com.mibefen.sdk.engine.listeners

/** The app's listener for ads that the engine blocked. */
interface AHListener {
    fun onAdBlocked(adIncidentInfo: AdIncidentInfo)
}
