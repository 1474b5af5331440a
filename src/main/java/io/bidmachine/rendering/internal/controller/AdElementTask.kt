/*
 * Runs one AdElement's processing as a cancelable task, so failures are reported rather than
 * propagated out of runTask.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.ErrorReporter
import io.bidmachine.rendering.utils.taskmanager.CancelableTask

class AdElementTask(
    private val adElement: AdElement
) : CancelableTask() {

    override fun runTask() {
        // Catching Throwable means Errors as well as exceptions are reported and swallowed here.
        try {
            adElement.process()
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }
}
