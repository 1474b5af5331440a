/*
 * capture computes a scale from the view's longest side, posts the drawing to the handler and
 * waits up to CAPTURE_TIMEOUT_MS for it. It returns null for a view with no size or when the wait
 * times out.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.view.View
import io.bidmachine.rendering.internal.RenderingEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Draws a view into a bitmap on the handler's thread, scaled so that its longest side lies between
 * imageSize and imageMaxSize.
 */
class ViewBitmapCollector(
    private val sampleSize: Config,
    private val dependencies: RenderingEnvironment,
    private val handler: Handler,
) {

    fun capture(view: View): Bitmap? {
        val longest = maxOf(view.width, view.height)
        if (longest <= 0) return null
        // With imageSize 200 and imageMaxSize 400, a 1000×500 view gets scale 0.4 and a 400×200
        // bitmap. A 100×50 view is scaled up by 2 to 200×100.
        val scale = longest.coerceIn(sampleSize.imageSize, sampleSize.imageMaxSize).toFloat() / longest
        var bitmap: Bitmap? = null
        val done = CountDownLatch(1)
        handler.post {
            try {
                bitmap = Bitmap.createBitmap(
                    maxOf(1, (view.width * scale).toInt()),
                    maxOf(1, (view.height * scale).toInt()),
                    Bitmap.Config.ARGB_8888
                ).also { Canvas(it).apply { scale(scale, scale) }.let(view::draw) }
            } finally {
                // Counting down in finally releases the waiting thread even when createBitmap or
                // draw throws; the bitmap then stays null.
                done.countDown()
            }
        }
        // If the draw finishes after the timeout, it sets bitmap too late for that bitmap to be
        // returned.
        return if (done.await(CAPTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) bitmap else null
    }

    data class Config(
        val imageSize: Int,
        val imageMaxSize: Int,
        val imageCachePolicy: Mode,
    ) {
        /** Default draws the view anew on every capture. */
        enum class Mode { Default }
    }

    private companion object {
        const val CAPTURE_TIMEOUT_MS = 1000L
    }
}
