/*
 * Exposes the view model's loadMediations as a suspend function of a coroutine scope and returns
 * its Job.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class StartMediationsJob(private val viewModel: DashboardViewModel) : suspend (CoroutineScope) -> Job {
    override suspend fun invoke(scope: CoroutineScope): Job = viewModel.loadMediations()
}
