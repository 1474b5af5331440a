/*
 * Exposes the view model's initStatus as a suspend function of a coroutine scope that yields a
 * DashboardSection.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope

class FetchRewardedState(private val viewModel: DashboardViewModel) : suspend (CoroutineScope) -> DashboardSection {
    override suspend fun invoke(scope: CoroutineScope): DashboardSection = viewModel.initStatus()
}
