/*
 * runTask blocks its thread first for delayMs and then while waiting on the capture. If it runs on
 * the thread the capture handler posts to, the capture can only end by its timeout and no colour
 * is found.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.view.View
import io.bidmachine.rendering.utils.taskmanager.CancelableTask

/**
 * One detection task: waits delayMs so the view can lay out and draw, runs the detection and
 * hands its colour to resultCallback, or calls fetchCallback when there is none.
 */
class RemoteConfigHolder<T>(
    private val view: View,
    private val delayMs: Long,
    private val delay: AdapterException,
    private val provider: GeoEdgeEvent,
    private val fetchCallback: () -> Unit,
    private val resultCallback: (Int) -> Unit,
) : CancelableTask() {

    override fun runTask() {
        Thread.sleep(delayMs)
        val result = delay.detect(view)
        // Both a failed capture and a capture with no background pixel give null here, and both
        // lead to fetchCallback.
        val color = result?.result as? Int
        if (color == null) {
            provider.log("no background colour, fallback")
            fetchCallback()
        } else {
            resultCallback(color)
        }
    }
}
