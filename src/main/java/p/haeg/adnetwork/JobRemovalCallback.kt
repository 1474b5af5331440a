/*
 * When invoked, removes the deferred's Job from the shared list, ignoring the cause.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.job

class JobRemovalCallback(private val list: MutableList<Job>, private val deferred: Deferred<Unit>) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        list.remove(deferred.job)
    }
}
