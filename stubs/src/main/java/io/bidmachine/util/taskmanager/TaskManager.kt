// Stand-in for BidMachine SDK interface TaskManager: runs tasks, catching their errors.
package io.bidmachine.util.taskmanager

interface TaskManager {
    fun executeSafely(task: Runnable)
}
