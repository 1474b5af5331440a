/*
 * Declares how an ad's data is pulled out as JSON: implementers must supply both extractJson
 * overloads, while getNativeAdInfo defaults to null.
 */
package p.haeg.adnetwork

import org.json.JSONException
import org.json.JSONObject

interface AdDataExtractor {

    fun getNativeAdInfo(): ParamsEnricher? {
        return null
    }

    fun extractJson(nativeAd: Any, extractor: AdViewWrapper2<*>?): JSONObject?
    @Throws(JSONException::class)
    fun extractJson(nativeAd: Any): JSONObject?

}
