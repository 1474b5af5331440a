// Stand-in for BidMachine rendering SDK class CancelableTask: a task that runs unless it was cancelled.
package io.bidmachine.rendering.utils.taskmanager

abstract class CancelableTask : Runnable {
    @Volatile
    var isCancelled: Boolean = false
        private set

    abstract fun runTask()

    fun cancel() {
        isCancelled = true
    }

    override fun run() {
        if (!isCancelled) runTask()
    }
}
