// Stand-in for BidMachine rendering SDK class ElementLayoutParams: an element's size, margins, offsets (in dp) and
// the sides it is laid out against; the getters give pixels.
package io.bidmachine.rendering.model

import android.content.Context

class ElementLayoutParams(
    val widthDp: Int = 0,
    val heightDp: Int = 0,
    val marginLeftDp: Float = 0f,
    val marginRightDp: Float = 0f,
    val marginTopDp: Float = 0f,
    val marginBottomDp: Float = 0f,
    val translationXDp: Float = 0f,
    val translationYDp: Float = 0f,
    val horizontalSide: SideType? = null,
    val verticalSide: SideType? = null,
) {
    private fun Context.px(dp: Float): Float = dp * resources.displayMetrics.density

    fun getWidthPx(context: Context): Int = context.px(widthDp.toFloat()).toInt()

    fun getHeightPx(context: Context): Int = context.px(heightDp.toFloat()).toInt()

    fun getMarginLeftPx(context: Context): Float = context.px(marginLeftDp)

    fun getMarginRightPx(context: Context): Float = context.px(marginRightDp)

    fun getMarginTopPx(context: Context): Float = context.px(marginTopDp)

    fun getMarginBottomPx(context: Context): Float = context.px(marginBottomDp)

    fun getTranslationXPx(context: Context): Float = context.px(translationXDp)

    fun getTranslationYPx(context: Context): Float = context.px(translationYDp)
}
