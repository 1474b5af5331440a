// Stand-in for BidMachine SDK object ColorUtils: alpha, brightness and distance of ARGB colours, each from 0 to 1.
package io.bidmachine.util

import android.graphics.Color
import kotlin.math.sqrt

object ColorUtils {
    @JvmStatic
    fun alphaNormalized(color: Int): Float = Color.alpha(color) / 255f

    @JvmStatic
    fun brightness(color: Int): Float =
        (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f

    @JvmStatic
    fun dist(color1: Int, color2: Int): Float {
        val r = (Color.red(color1) - Color.red(color2)) / 255f
        val g = (Color.green(color1) - Color.green(color2)) / 255f
        val b = (Color.blue(color1) - Color.blue(color2)) / 255f
        return sqrt((r * r + g * g + b * b) / 3f)
    }
}
