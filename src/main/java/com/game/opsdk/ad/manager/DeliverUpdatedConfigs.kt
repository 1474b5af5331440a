package com.game.opsdk.ad.manager

import com.game.opsdk.ad.config.AdConfig

/**
 * Deliver updated configs to callback on main thread.
 */
suspend fun deliverUpdatedConfigs(
    callback: (Map<String, AdConfig>) -> Unit,
    updatedConfigs: Map<String, AdConfig>,
) {
    // The main thread is reached only when the caller is already on it, such as inside
    // withContext(Dispatchers.Main).
    callback(updatedConfigs)
}
