/*
 * Copies enriched values into an AdContextHolder for the requested keys only. TAG and HTML values
 * must be strings and CONTENT values a JSONObject. Null values and any other keys are skipped.
 */
package p.haeg.adnetwork

import java.util.concurrent.ConcurrentMap
import org.json.JSONObject

object EnrichedDataDispatcher {

    fun dispatchEnrichedData(
        param: AdContextHolder,
        dataEnricherKeys: List<EnricherKey>,
        enrichedDataMap: Map<EnricherKey, Any?>
    ) {
        dataEnricherKeys.forEach { key ->
            when (key) {
                EnricherKey.TAG -> enrichedDataMap[key]?.let { param.setTag(it as String) }
                EnricherKey.HTML -> enrichedDataMap[key]?.let { param.setHtml(it as String) }
                EnricherKey.CONTENT -> enrichedDataMap[key]?.let { param.setContentJson(it as JSONObject) }
                else -> {}
            }
        }
    }
}
