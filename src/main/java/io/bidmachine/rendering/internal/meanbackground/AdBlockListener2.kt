/*
 * get always returns a bitmap of exactly the asked size, and put hands ownership of the bitmap to
 * the pool.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap

/**
 * A pool of bitmaps: get hands out a bitmap of the asked size, put takes one back for reuse.
 */
interface AdBlockListener2 {
    fun get(width: Int, height: Int): Bitmap

    fun put(bitmap: Bitmap)
}
