/*
 * Listener told whether attribution initialisation succeeded, or why it failed.
 */
package com.game.opsdk.user

interface AttributionInitCallback {
    fun onAttributionInitSuccess()
    fun onAttributionInitFailed(error: String)
}
