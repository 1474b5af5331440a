/*
 * Exposes the view model's buildAppInfo as a suspend function of a coroutine scope that yields a
 * DashboardSection.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope

class FetchBannerState(private val viewModel: DashboardViewModel) : suspend (CoroutineScope) -> DashboardSection {
    override suspend fun invoke(scope: CoroutineScope): DashboardSection = viewModel.buildAppInfo()
}
