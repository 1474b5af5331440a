/*
 * Switches the rewarded format on or off in AdSdkManager, then rebuilds the mediation and ad
 * network lists for the new setting.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.flow.update

class RewardedToggle(private val viewModel: DashboardViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        AdSdkManager.setFormatEnabled(AdFormat.REWARDED, enabled)
        // Emptying both flows first drops entries built under the old setting before the reloads
        // begin.
        viewModel.mediationsFlow.update { emptyList() }
        viewModel.adNetworksFlow.update { emptyList() }
        viewModel.loadMediations()
        viewModel.loadAdNetworks()
    }
}
