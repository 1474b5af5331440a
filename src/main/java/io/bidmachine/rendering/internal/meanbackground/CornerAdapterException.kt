/*
 * It reuses the parent's detect unchanged and overrides only blur and the regions. The same
 * MediaDownloadStates is passed on to the parent for the step, hint and release.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Rect

/**
 * The fast detection: samples only the corner rects of the capture, without blur.
 */
class CornerAdapterException(
    tracker: JsonNode,
    invalidationHandler: ViewBitmapCollector,
    bitmapCollector: MeanBackgroundCollector,
    private val cornerRects: CornerRects,
    private val bitmapFilter: MediaDownloadStates,
    logger: GeoEdgeEvent,
) : AdapterException(tracker, invalidationHandler, bitmapCollector, bitmapFilter, logger) {

    override val blur: Boolean = false

    override fun regions(bounds: Rect): List<Rect> = cornerRects.cornerRects(bounds)
}
