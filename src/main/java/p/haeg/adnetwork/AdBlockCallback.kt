/*
 * Declares a single-method callback that receives the reasons an ad was blocked.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason

fun interface AdBlockCallback {
    fun onBlocked(adBlockReasons: Array<AdBlockReason>)
}
