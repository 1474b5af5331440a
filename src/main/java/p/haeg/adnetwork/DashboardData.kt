/*
 * Holds the SDK's integration status for display. This covers the init state and, per ad format,
 * the initialization, impression and time-limit statuses plus the ad unit ids seen, all in
 * concurrent maps.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

internal object DashboardData {

    @JvmStatic
    val instance: DashboardData
        get() = this
    var config: SdkInitState = SdkInitState.NotInitialized
    val initializationStates: ConcurrentHashMap<AdFormat, IntegrationStatus> = ConcurrentHashMap()
    val impressionStates: ConcurrentHashMap<AdFormat, IntegrationStatus> = ConcurrentHashMap()
    val timeLimitStates: ConcurrentHashMap<AdFormat, IntegrationStatus> = ConcurrentHashMap()
    val unitIds: ConcurrentHashMap<AdFormat, Set<String>> = ConcurrentHashMap()
    fun getInitStatusText(): String = config.toString()
    fun addAdUnitId(adFormat: AdFormat, adUnitId: String?) {
        if (adUnitId == null) return
        // Stores a new set with the id added instead of changing the old one; a duplicate id
        // leaves the contents as they were.
        val currentSet = unitIds[adFormat] ?: emptySet()
        unitIds[adFormat] = currentSet + adUnitId
    }
}
