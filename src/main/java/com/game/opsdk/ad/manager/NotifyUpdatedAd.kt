package com.game.opsdk.ad.manager

import com.game.opsdk.ad.model.OPAdData

/**
 * Notify callback with updated ad data.
 */
suspend fun notifyUpdatedAd(callback: (OPAdData?) -> Unit, adData: OPAdData) {
    // Runs the callback on whatever thread the caller is on, with no switch of its own, so callers
    // must already be on the main thread.
    callback(adData)
}
