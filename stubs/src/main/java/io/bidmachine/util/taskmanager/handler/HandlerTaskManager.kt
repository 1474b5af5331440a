// Stand-in for BidMachine SDK interface HandlerTaskManager: gives the Handler its tasks run on.
package io.bidmachine.util.taskmanager.handler

import android.os.Handler

interface HandlerTaskManager {
    fun getHandler(): Handler
}
