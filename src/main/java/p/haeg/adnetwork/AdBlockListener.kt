package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason

/**
 * Told by a GAM full-screen wrapper when its ad is blocked, so the adapter that handed the GAM ad
 * over can react to the same reasons.
 */
fun interface AdBlockListener {
    fun onAdBlocked(adBlockReasons: Array<AdBlockReason>)
}
