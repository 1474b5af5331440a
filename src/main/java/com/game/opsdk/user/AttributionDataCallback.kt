/*
 * Listener that receives the attribution data as a map of values.
 */
package com.game.opsdk.user

interface AttributionDataCallback {
    fun onAttributionDataReceived(originalData: Map<String, Any>)
}
