/*
 * Builds the request that sends lifetime-value session data and its list of ads. The URL joins a
 * configured base and endpoint, and the body wraps the session metadata in the shared data
 * envelope.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.features.ltv.LtvMetaData

class LtvEventReporter<T>(
    ltvMetaData: LtvMetaData,
    ltvAds: List<LtvAd>,
) : BaseRequest<T>() {
    private val ads = ltvAds
    private val metaData = ltvMetaData
    override fun getUrl(): String {
        // Each key falls back to its own default, so a missing ltvEndpoint still joins the
        // configured base. The protocol-relative base needs the "https:" prefix to form a full
        // URL.
        return "https:" +
                AppConfig.sdkConfigHolder.getStringOrDefault("apiUrl", "//gw.service.example/api/") +
                AppConfig.sdkConfigHolder.getStringOrDefault("ltvEndpoint", "v1/sdkltv")
    }

    override fun getBody(): JsonBuilder {
        return AdContextHolder(true)
            .buildDataJson(false, false, false, "json", JsonPayload()
                .put("start_session", metaData.start_session)
                .put("end_session", metaData.end_session)
                .put("duration", metaData.duration)
                .put("threshold_time", metaData.threshold_time)
                .put("number_of_ads", ads.size)
                .put("schema_ver", "1.2.1")
                .putObjectList("ads", ads)
                .getJsonObject())
    }
}
