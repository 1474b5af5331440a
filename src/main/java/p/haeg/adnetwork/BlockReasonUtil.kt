/*
 * Decides whether a set of block reasons blocks an ad by checking each reason against a fixed set
 * of two.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason

/**
 * Reads a block verdict's reasons: the app-experience reasons (force close, click threshold) end
 * an ad that was shown without blocking it.
 */
object BlockReasonUtil {

    /**
     * Lets Java callers reach the object as a field.
     */
    @JvmField
    val instance: BlockReasonUtil = this

    /**
     * Any reason outside this set makes the verdict blocking. A null or empty array counts as
     * non-blocking, since all over nothing holds.
     */
    private val nonBlockingReasons = setOf(
        AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD,
        AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD
    )

    /** True when no reason blocks the ad, e.g. only a time-limit or click-threshold close. */
    @JvmStatic
    fun isNonBlocking(reasons: Array<AdBlockReason>?): Boolean =
        reasons.orEmpty().all { it in nonBlockingReasons }
}
