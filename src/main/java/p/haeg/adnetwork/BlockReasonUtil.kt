package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason

/**
 * Sorts block reasons: the app-experience reasons (force close at the time limit or the click
 * threshold) only close an ad, every other reason blocks it.
 */
object BlockReasonUtil {
    private val nonBlockingReasons = setOf(
        AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD,
        AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD
    )

    fun isBlocked(reasons: Array<AdBlockReason>): Boolean = reasons.any { it !in nonBlockingReasons }

    fun isNonBlocking(reasons: Array<AdBlockReason>): Boolean = !isBlocked(reasons)
}
