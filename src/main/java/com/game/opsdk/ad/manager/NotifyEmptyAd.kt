package com.game.opsdk.ad.manager

import com.game.opsdk.ad.model.OPAdData

/**
 * Notify callback with empty ad data.
 */
suspend fun notifyEmptyAd(callback: (OPAdData?) -> Unit) {
    // A null value is the signal that no ad is available, so callbacks must accept null.
    callback(null)
}
