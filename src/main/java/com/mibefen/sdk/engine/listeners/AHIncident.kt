/*
 * Implementers must also handle onAdBlocked, which they inherit from AHListener.
 */
package com.mibefen.sdk.engine.listeners

/** An AHListener that also hears report-only incidents. */
interface AHIncident : AHListener {
    fun onAdIncident(adIncidentInfo: AdIncidentInfo)
}
