/*
 * If elapsedMs is read before start, startMs is still zero, so the result is the whole
 * elapsedRealtime since boot.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.os.SystemClock

/**
 * Times one detection, from start to the moment elapsedMs is read.
 */
class JsonNode {
    private var startMs = 0L

    fun start() {
        startMs = SystemClock.elapsedRealtime()
    }

    fun elapsedMs(): Long = SystemClock.elapsedRealtime() - startMs
}
