package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Rect

/**
 * Builds four square sample regions, one inset from each corner of a content rectangle. The inset
 * and side length come from the configured sampling strategy, which is called with the rectangle's
 * width, height and the matching configured maximum. An empty rectangle yields no regions.
 */
class CornerRects(private val config: CornerRectConfig) {

    fun cornerRects(contentBounds: Rect): List<Rect> {
        // Rect.isEmpty is true when left >= right or top >= bottom, so degenerate bounds give an
        // empty list instead of four squares.
        if (contentBounds.isEmpty) return emptyList()
        // Offset and size are recomputed for each corner, though both depend only on the bounds.
        // The list follows enum order: TopLeft, TopRight, BottomLeft, BottomRight.
        return Corner.values().map { corner ->
            cornerRect(
                corner,
                contentBounds,
                offsetPx = config.offsetFor(contentBounds),
                sizePx = config.sampleSizeFor(contentBounds),
            )
        }
    }

    private fun cornerRect(corner: Corner, rect: Rect, offsetPx: Int, sizePx: Int): Rect {
        // Example: bounds (0,0,100,80), offset 5 and size 25 give TopLeft (5,5,30,30) and
        // BottomRight (70,50,95,75). Squares are not clipped to the bounds.
        return when (corner) {
            Corner.TopLeft -> {
                val left = rect.left + offsetPx
                val top = rect.top + offsetPx
                Rect(left, top, left + sizePx, top + sizePx)
            }
            Corner.TopRight -> {
                val right = rect.right - offsetPx
                val top = rect.top + offsetPx
                Rect(right - sizePx, top, right, top + sizePx)
            }
            Corner.BottomLeft -> {
                val left = rect.left + offsetPx
                val bottom = rect.bottom - offsetPx
                Rect(left, bottom - sizePx, left + sizePx, bottom)
            }
            Corner.BottomRight -> {
                val right = rect.right - offsetPx
                val bottom = rect.bottom - offsetPx
                Rect(right - sizePx, bottom - sizePx, right, bottom)
            }
        }
    }

    data class CornerRectConfig(
        val maxOffsetPx: Int,
        val maxSampleSizePx: Int,
        val samplingStrategy: SamplingStrategy
    ) {
        fun offsetFor(rect: Rect) = samplingStrategy.sample(rect.width(), rect.height(), maxOffsetPx)
        fun sampleSizeFor(rect: Rect) = samplingStrategy.sample(rect.width(), rect.height(), maxSampleSizePx)

        override fun toString(): String =
            "Config(maxOffsetPx=$maxOffsetPx, maxSampleSizePx=$maxSampleSizePx, samplingStrategy=$samplingStrategy)"
    }

    enum class Corner {
        TopLeft, TopRight, BottomLeft, BottomRight
    }
}
