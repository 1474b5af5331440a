/*
 * detect makes one timed pass. ViewBitmapCollector captures the view, and MeanBackgroundCollector
 * averages the chosen regions using the step and transparency hint from MediaDownloadStates. Then
 * the capture goes back to the pool. Subclasses change only blur and regions.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Rect
import android.view.View
import io.bidmachine.rendering.internal.meanbackground.BitmapCollector.CollectResult

/**
 * The full detection: captures the view, blurs it and averages the background over the whole
 * capture. The result holds the colour, or null when no background pixel was found; the capture
 * goes back to the pool.
 */
open class AdapterException(
    private val tracker: JsonNode,
    private val invalidationHandler: ViewBitmapCollector,
    private val bitmapCollector: MeanBackgroundCollector,
    private val bitmapFilter: MediaDownloadStates,
    private val logger: GeoEdgeEvent,
) {

    fun detect(view: View): CollectResult? {
        tracker.start()
        // A failed or timed-out capture returns null before any sampling, and there is then no
        // bitmap to release.
        val bitmap = invalidationHandler.capture(view) ?: return null
        val color = bitmapCollector.mean(
            bitmap,
            regions(Rect(0, 0, bitmap.width, bitmap.height)),
            bitmapFilter.stepFor(bitmap),
            bitmapFilter.isTransparentColorHint,
            blur
        )
        logger.log("color=$color in ${tracker.elapsedMs()} ms")
        bitmapFilter.release(bitmap)
        // A CollectResult comes back even when color is null, so a null return means only that the
        // capture failed.
        return CollectResult(color)
    }

    protected open val blur: Boolean = true

    protected open fun regions(bounds: Rect): List<Rect> = listOf(bounds)
}
