/*
 * Reads the configured background colour and step limits. release puts the capture into the same
 * pool that the blur step borrows from.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Prepares a captured bitmap for sampling: picks the sampling step for its size and tells whether
 * the background hint is transparent. The bitmap goes back to the pool once it has been sampled.
 */
class MediaDownloadStates(
    private val config: DownloadResult,
    private val pool: AdBlockListener2,
) {

    /**
     * Only the alpha of backgroundColor matters, so any fully transparent colour counts as the
     * hint.
     */
    val isTransparentColorHint: Boolean get() = Color.alpha(config.backgroundColor) == 0

    /**
     * The step grows with the bitmap from the smallest step up to the largest at maxDimensionPx.
     */
    fun stepFor(bitmap: Bitmap): Int {
        val longest = maxOf(bitmap.width, bitmap.height).coerceAtMost(config.maxDimensionPx)
        // Uses integer arithmetic. With min 2, max 10, maxDimensionPx 1000 and a 500×300 bitmap,
        // the step is 2 + 8×500/1000 = 6, and any side over 1000 is capped, giving 10. A
        // maxDimensionPx of 0 gives minStepPx.
        return config.minStepPx + (config.maxStepPx - config.minStepPx) * longest / maxOf(1, config.maxDimensionPx)
    }

    fun release(bitmap: Bitmap) {
        pool.put(bitmap)
    }

    data class DownloadResult(
        val backgroundColor: Int,
        val maxDimensionPx: Int,
        val minStepPx: Int,
        val maxStepPx: Int,
        val onNoBackground: DownloadFailure,
    ) {
        /** What a detection that finds no background pixel does: Fallback hands over to the fallback callback. */
        enum class DownloadFailure { Fallback }
    }
}
