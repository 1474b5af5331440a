/*
 * Sends a list of UAN events. The body serializes each event into notMonitoredAds, adds the
 * previous pimp from local storage and tags the request with a fresh random pimp, which is saved
 * for the next request. The URL is https: followed by the configured base and endpoint.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.uan.UANData
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class UanEventsSender<T>(private val uanEvents: List<UANData>) : BaseRequest<T>() {
    override fun getBody(): JsonBuilder {
        val events = JSONArray()
        uanEvents.forEach {
            events.put(it.serialize())
        }
        val newPimC = UUID.randomUUID()
        // Null on the first send. Each request carries the pimp saved by the one before it.
        val prevPimp = LocalStorage.getInstance().getString("prev_pimp", null)
        val uanObject = JSONObject().apply {
            put("prevPimp", prevPimp)
            put("notMonitoredAds", events)
        }
        return AdContextHolder(true).buildDataJson(false, false, false, "json", uanObject).apply {
            put("pimp", newPimC)
        }.also {
            LocalStorage.getInstance().putStringAsync("prev_pimp", newPimC.toString())
        }
    }

    override fun getUrl(): String {
        return "https:" + AppConfig.sdkConfigHolder.getStringOrDefault(
            "apiUrl",
            "//gw.service.example/api/"
        ) + AppConfig.sdkConfigHolder.getStringOrDefault("sdkUanEndpoint", "v1/sdkuan")
    }
}
