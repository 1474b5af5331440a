/*
 * Exposes the view model's buildSdkInfo as a suspend function of a coroutine scope that yields a
 * DashboardSection.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope

class FetchInterstitialState(private val viewModel: DashboardViewModel) : suspend (CoroutineScope) -> DashboardSection {
    override suspend fun invoke(scope: CoroutineScope): DashboardSection = viewModel.buildSdkInfo()
}
