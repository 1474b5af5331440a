package com.game.opsdk.ad.manager

import com.game.opsdk.ad.model.OPAdData

/**
 * Notify callback with fallback ad data.
 */
suspend fun notifyFallbackAd(callback: (OPAdData?) -> Unit, fallbackData: OPAdData) {
    // Passes the fallback through unchanged and runs on the caller's thread, with no thread switch
    // of its own.
    callback(fallbackData)
}
