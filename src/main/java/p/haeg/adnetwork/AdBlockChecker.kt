/*
 * Reports whether any given block reason is one of the two app-experience reasons; a null array
 * yields false.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason

object AdBlockChecker {
    fun hasBlockingReason(blockReasons: Array<out AdBlockReason>?): Boolean {
        return blockReasons?.any {
            it == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD ||
                    it == AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD
        } ?: false
    }
}
