package com.game.opsdk.ad.manager

import com.game.opsdk.ad.model.OPAdData

/**
 * Notify callback with updated ad data.
 */
suspend fun notifyUpdatedAdAgain(callback: (OPAdData?) -> Unit, adData: OPAdData) {
    // No thread switch happens here, so the caller picks the thread the callback runs on.
    callback(adData)
}
