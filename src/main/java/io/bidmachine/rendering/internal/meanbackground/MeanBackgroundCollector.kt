/*
 * mean visits the pixels of each rect on a grid of step pixels, keeps those the matcher accepts,
 * and averages each channel separately. With blur it first downsamples by a factor taken from the
 * sampling strategy and maps the rects into the smaller bitmap. The downsampled copy is borrowed
 * from the pool and always handed back, while the caller keeps ownership of the bitmap it passed
 * in.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import kotlin.coroutines.CoroutineContext

/**
 * Averages the pixels that the matcher counts as background within the given rects. With blur the
 * bitmap is first scaled down into a pooled bitmap, which averages neighbouring pixels.
 */
class MeanBackgroundCollector(
    private val coroutineContext: CoroutineContext,
    private val blurOptions: BlurOptions,
    private val matcher: BackgroundPixelMatcher,
    private val pool: AdBlockListener2,
) {

    fun mean(bitmap: Bitmap, rects: List<Rect>, step: Int, isTransparentColorHint: Boolean, blur: Boolean): Int? {
        val factor = if (blur) {
            // The factor is at least 1, so a strategy that returns 0 or less simply turns the blur
            // off.
            maxOf(1, blurOptions.BlurSamplingStrategy.sample(bitmap.width, bitmap.height, blurOptions.radius))
        } else 1
        val source = if (factor > 1) blurred(bitmap, factor) else bitmap
        try {
            var count = 0L
            var a = 0L; var r = 0L; var g = 0L; var b = 0L
            for (rect in rects) {
                // Rects are mapped into the source by integer division. For example, factor 4
                // turns (10, 10, 50, 30) into (2, 2, 12, 7).
                val area = Rect(rect.left / factor, rect.top / factor, rect.right / factor, rect.bottom / factor)
                // A rect wholly outside the source is skipped, and intersect clips the others to
                // the source bounds.
                if (!area.intersect(0, 0, source.width, source.height)) continue
                // A step below 1 is raised to 1, because a Kotlin progression with step 0 or less
                // throws.
                for (y in area.top until area.bottom step maxOf(1, step)) {
                    for (x in area.left until area.right step maxOf(1, step)) {
                        val pixel = source.getPixel(x, y)
                        if (!matcher.isBackgroundPixel(pixel, isTransparentColorHint)) continue
                        a += Color.alpha(pixel); r += Color.red(pixel); g += Color.green(pixel); b += Color.blue(pixel)
                        count++
                    }
                }
            }
            // No matching pixel means no colour, so the result is null.
            if (count == 0L) return null
            // Each channel is averaged and truncated. For example, two pixels with red 10 and 13
            // give red 11.
            return Color.argb((a / count).toInt(), (r / count).toInt(), (g / count).toInt(), (b / count).toInt())
        } finally {
            // Only the pooled downsampled copy goes back to the pool, and this happens even when
            // sampling throws.
            if (source !== bitmap) pool.put(source)
        }
    }

    private fun blurred(bitmap: Bitmap, factor: Int): Bitmap {
        // Sizes are floored at 1, so a bitmap narrower than the factor still gets a one-pixel
        // copy.
        val small = pool.get(maxOf(1, bitmap.width / factor), maxOf(1, bitmap.height / factor))
        Canvas(small).drawBitmap(
            bitmap,
            Rect(0, 0, bitmap.width, bitmap.height),
            Rect(0, 0, small.width, small.height),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        return small
    }

    data class BlurOptions(
        val radius: Int,
        val BlurSamplingStrategy: SamplingStrategy,
    )
}
