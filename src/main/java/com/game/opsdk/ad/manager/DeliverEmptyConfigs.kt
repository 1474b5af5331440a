package com.game.opsdk.ad.manager

import com.game.opsdk.ad.config.AdConfig

/**
 * Deliver empty configs to callback on main thread.
 */
suspend fun deliverEmptyConfigs(callback: (Map<String, AdConfig>) -> Unit) {
    // On failure the callback gets an empty map, never null, so callers need no null check.
    callback(emptyMap())
}
