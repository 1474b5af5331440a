// Stand-in for BidMachine SDK class CoroutineTaskManager: runs tasks one after another off the caller's thread; the
// given context only names where they belong here.
package io.bidmachine.util.taskmanager.coroutine

import android.util.Log
import io.bidmachine.util.taskmanager.TaskManager
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

class CoroutineTaskManager(val coroutineContext: CoroutineContext) : TaskManager {
    private val executor = Executors.newSingleThreadExecutor()

    override fun executeSafely(task: Runnable) {
        executor.execute {
            try {
                task.run()
            } catch (e: Throwable) {
                Log.w("CoroutineTaskManager", e)
            }
        }
    }
}
