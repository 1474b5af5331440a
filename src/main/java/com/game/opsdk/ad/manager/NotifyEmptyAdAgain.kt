package com.game.opsdk.ad.manager

import com.game.opsdk.ad.model.OPAdData

/**
 * Notify callback with empty ad data.
 */
suspend fun notifyEmptyAdAgain(callback: (OPAdData?) -> Unit) {
    // The callback always gets null, so callbacks must accept null.
    callback(null)
}
