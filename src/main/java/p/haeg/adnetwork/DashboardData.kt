package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

internal object DashboardData {

    @JvmStatic
    val instance: DashboardData
        get() = this
    var config: SdkInitState = SdkInitState.NotInitialized.instance
    val bannerAdapters: ConcurrentHashMap<AdFormat, IntegrationStatus> = ConcurrentHashMap()
    val interstitialAdapters: ConcurrentHashMap<AdFormat, IntegrationStatus> = ConcurrentHashMap()
    val rewardedAdapters: ConcurrentHashMap<AdFormat, IntegrationStatus> = ConcurrentHashMap()
    val adUnitIds: ConcurrentHashMap<AdFormat, Set<String>> = ConcurrentHashMap()
    fun addAdUnitId(adFormat: AdFormat, adUnitId: String?) {
        // Null ids are ignored.
        if (adUnitId == null) return
        val currentSet = adUnitIds[adFormat] ?: emptySet()
        // The set is replaced rather than mutated, so readers never see it change; repeated ids
        // collapse.
        adUnitIds[adFormat] = currentSet + adUnitId
    }
}
