package com.game.opsdk.ad.manager

import com.game.opsdk.ad.model.OPAdData

/**
 * Notify callback with fallback ad data.
 */
suspend fun notifyFallbackAdAgain(callback: (OPAdData?) -> Unit, fallbackData: OPAdData) {
    // The callback runs on the caller's thread, with no thread switch of its own.
    callback(fallbackData)
}
