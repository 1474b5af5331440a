/*
 * Classifies one ARGB pixel using a MatcherConfig. If the transparent hint is set and no
 * background color is known, alpha alone decides. Otherwise the pixel's distance from the known
 * color decides, or its brightness does when no color is given.
 */
package io.bidmachine.rendering.internal.meanbackground

import io.bidmachine.util.ColorUtils

class BackgroundPixelMatcher(private val config: MatcherConfig) {

    fun isBackgroundPixel(pixel: Int, isTransparentColorHint: Boolean): Boolean {
        // Without a known background color, a transparent hint is decided by alpha alone
        if (isTransparentColorHint && config.backgroundColor == null) {
            return ColorUtils.alphaNormalized(pixel) > config.alphaThreshold
        }
        // With a known color, true means the pixel's distance from it is greater than tolerance.
        // Without a known color, brightness at or above brightnessThreshold gives true.
        val isOverBackgroundThreshold = config.backgroundColor?.let {
            ColorUtils.dist(pixel, it) > config.tolerance
        } ?: (ColorUtils.brightness(pixel) >= config.brightnessThreshold)
        if (isOverBackgroundThreshold) return true
        return false
    }

    data class MatcherConfig(
        val backgroundColor: Int?,
        val alphaThreshold: Float,
        val tolerance: Float,
        val brightnessThreshold: Float
    ) {
        override fun toString(): String =
            "Config(backgroundColor=$backgroundColor, alphaThreshold=$alphaThreshold, tolerance=$tolerance, " +
                "brightnessThreshold=$brightnessThreshold)"
    }
}
