package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap
import android.view.View
import kotlin.coroutines.CoroutineContext

/**
 * Defines a suspending step that captures from a View on the given context, returning null or a
 * result paired with a bitmap to recycle.
 */
interface BitmapCollector {

    suspend fun collect(dispatcher: CoroutineContext, view: View): CollectResult?

    data class CollectResult(
        val result: Any? = null,
        val bitmapToRecycle: Bitmap? = null
    )
}
