/*
 * Request that posts the collected PimpData as JSON to an endpoint assembled from stored config
 * values, with built-in defaults.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.pimp.PimpData

class PimpDataLoader<T> : BaseRequest<T>() {
    public override fun getUrl(): String {
        val pref = AppConfig.sdkConfigHolder
        // The host value starts with //, so prefixing https: forms a full URL. The endpoint path
        // is appended with no separator added.
        return "https:${pref.getStringOrDefault("apiUrl", "//gw.service.example/api/")}${pref.getStringOrDefault("pimpEndpoint", "v1/sdkpimp")}"
    }

    public override fun getBody(): JsonBuilder {
        return AdContextHolder(null as String?, null).buildDataJson(true, false, false, "json", PimpData.collect())
    }
}
