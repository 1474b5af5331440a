/*
 * Keeps the latest revenue payload from the event bus and decides whether the ad's revenue reaches
 * a configured high-CPM limit. Construction subscribes to revenue events, and release unsubscribes
 * and drops the payload. isOverHighCpmLimit looks up and caches the limit, and
 * reportHighCpmIncident later publishes that cached value, so an incident carries a limit only
 * after a check got past the canLoad gate. Revenue falls back to 1000.0 when there is no payload
 * or its precision field does not mark it as exact for the mediation.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmData.HighCpmLimit
import org.json.JSONObject

internal class HighCpmMonitor(
    private var eventBus: EventBus?,
    private val adFormat: AdFormat,
    private val mediation: AdSdk,
    private val adNetwork: AdSdk,
    private var revenueData: JSONObject? = null,
) {
    /**
     * Written only by isOverHighCpmLimit after canLoad passes, and otherwise keeps its earlier
     * value or null.
     */
    private var highCpmLimit: HighCpmLimit? = null

    // Used whenever no exact revenue is known
    private val defaultRevenue = 1000.0

    data class HighCpmIncidentInfo(
        val timeout: Long,
        val revenue: Double? = 0.0,
        val highCpmLimit: Double? = 0.0,
        val currency: String? = "USD",
    )

    init {
        eventBus?.subscribe(AdEventType2.ON_REVENUE_EXTRACTED, ::onRevenueExtracted)
    }

    private fun onRevenueExtracted(data: JSONObject?) {
        // A null payload is ignored, so the last non-null payload stays in use.
        if (data != null) {
            revenueData = data
        }
    }

    fun release() {
        eventBus?.unsubscribe(AdEventType2.ON_REVENUE_EXTRACTED, ::onRevenueExtracted)
        eventBus = null
        revenueData = null
    }

    fun isOverHighCpmLimit(): Boolean {
        // This early return leaves highCpmLimit unchanged.
        if (!AdSdkManager.highCpmLimiter.canLoad(adFormat, adNetwork)) {
            return false
        }
        highCpmLimit = AdSdkManager.highCpmLimiter.getAdapter(adFormat, adNetwork)
        val countedRevenue = computeRevenue()
        // The comparison is inclusive: a limit of 500.0 with revenue of 500.0 gives true. A null
        // limit gives false. With no payload the revenue is 1000.0, so any limit of 1000.0 or less
        // counts as exceeded.
        return highCpmLimit?.value?.let { it <= countedRevenue } == true
    }

    fun reportHighCpmIncident(timeout: Long) {
        eventBus?.publish(
            AdEventType2.ON_HIGH_CPM_INCIDENT,
            HighCpmIncidentInfo(
                timeout = timeout,
                revenue = computeRevenue(),
                highCpmLimit = highCpmLimit?.value,
            )
        )
    }

    private fun computeRevenue(): Double {
        val data = revenueData ?: return defaultRevenue
        // Each mediation family reads its own precision key and value. Any mediation not listed
        // here always gets the default.
        return when (mediation) {
            AdSdk.ADMOB, AdSdk.GAM -> if (PrecisionLevel.isPrecise(data.optString("precision"))) {
                // optDouble returns the default when "revenue" is missing or not numeric.
                data.optDouble("revenue", defaultRevenue)
            } else {
                defaultRevenue
            }

            AdSdk.MAX, AdSdk.APPLOVIN -> if (data.optString("revenuePrecision")
                    .equals("exact", ignoreCase = true)
            ) {
                data.optDouble("revenue", defaultRevenue)
            } else {
                defaultRevenue
            }

            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> if (data.optString("precision")
                    .equals("BID", ignoreCase = true)
            ) {
                data.optDouble("revenue", defaultRevenue)
            } else {
                defaultRevenue
            }

            else -> defaultRevenue
        }
    }

}
