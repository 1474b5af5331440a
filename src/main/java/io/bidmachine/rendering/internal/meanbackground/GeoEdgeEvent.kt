/*
 * Every message gets the same "MeanBackground: " prefix, so all detection lines can be filtered
 * together.
 */
package io.bidmachine.rendering.internal.meanbackground

import io.bidmachine.util.log.LoggerInstance

/**
 * Reports the steps of a background detection to the renderer's logger.
 */
class GeoEdgeEvent(private val logger: LoggerInstance) {
    fun log(message: String) {
        logger.log("MeanBackground: $message")
    }
}
