// Stand-in for BidMachine SDK class BackgroundHandlerTaskManager: runs tasks on a background HandlerThread.
package io.bidmachine.util.taskmanager.handler

import android.os.Handler
import android.os.HandlerThread

class BackgroundHandlerTaskManager : HandlerTaskManager {
    private val backgroundHandler: Handler by lazy {
        val thread = HandlerThread("BackgroundHandlerTaskManager")
        thread.start()
        Handler(thread.looper)
    }

    override fun getHandler(): Handler = backgroundHandler
}
