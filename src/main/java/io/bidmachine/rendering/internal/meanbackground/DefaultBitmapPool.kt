/*
 * The list has no size limit and is searched linearly. Both methods are synchronized, so one pool
 * can serve several threads.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Keeps returned bitmaps and hands one back out when its size matches; otherwise a new one is made.
 */
class DefaultBitmapPool : AdBlockListener2 {
    private val bitmaps = mutableListOf<Bitmap>()

    @Synchronized
    override fun get(width: Int, height: Int): Bitmap {
        val index = bitmaps.indexOfFirst { it.width == width && it.height == height }
        if (index < 0) return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // A reused bitmap is cleared to transparent, so no pixels from its last use show through
        // the next drawing.
        return bitmaps.removeAt(index).apply { eraseColor(Color.TRANSPARENT) }
    }

    @Synchronized
    override fun put(bitmap: Bitmap) {
        // Recycled bitmaps are dropped, since they could not be drawn into again.
        if (!bitmap.isRecycled) bitmaps.add(bitmap)
    }
}
