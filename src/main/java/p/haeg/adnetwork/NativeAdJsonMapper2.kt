/*
 * Turns native ad data into JSON in two ways. One reads a MaxAd's native assets and metadata into
 * a new object. The other takes the extractor's JSON data and reshapes it so the native object
 * sits at ortb_response.value.native. The second way changes the extractor's JSON object in place
 * and returns that same object, or null when there is no JSON object.
 */
package p.haeg.adnetwork

import com.applovin.mediation.MaxAd
import org.json.JSONObject

internal class NativeAdJsonMapper2 : AdDataExtractor {

    /**
     * Anything other than a MaxAd gives an empty object. Asset fields are only added when the
     * native ad is present, and the icon only when it exists. A null value passed to put leaves
     * that key out. "size" is written as width x height, for example "320x50".
     */
    override fun extractJson(nativeAd: Any): JSONObject {
        val json = JSONObject()

        (nativeAd as? MaxAd)?.let { maxNativeAd ->
            val nativeAdData = maxNativeAd.nativeAd
            if (nativeAdData != null) {
                with(json) {
                    nativeAdData.icon?.let { icon ->
                        put("icon", icon.uri)
                    }
                    put("advertiser", nativeAdData.advertiser)
                    put("body", nativeAdData.body)
                    put("callToActionText", nativeAdData.callToAction)
                    put("mediaContentAspectRatio", nativeAdData.mediaContentAspectRatio)
                    put("title", nativeAdData.title)
                }
            }
            with(json) {
                put("dspName", maxNativeAd.dspName)
                put("dspId", maxNativeAd.dspId)
                put("networkName", maxNativeAd.networkName)
                put("networkPlacement", maxNativeAd.networkPlacement)
                put("placement", maxNativeAd.placement)
                put("revenue", maxNativeAd.revenue)
                put("revenuePrecision", maxNativeAd.revenuePrecision)
                put("adReviewCreativeId", maxNativeAd.adReviewCreativeId)
                put("size", "${maxNativeAd.size.width}x${maxNativeAd.size.height}")
            }
        }

        return json
    }

    /**
     * Returns null when there is no extractor or its data is not a JSONObject.
     */
    override fun extractJson(nativeAd: Any, extractor: AdViewWrapper2<*>?): JSONObject? {
        val json = extractor?.getData() as? JSONObject ?: return null

        return nestNativeAdAtPath(json)
    }

    /**
     * Walks the path "ortb_response.value.native" key by key. Keys that are present are
     * descended into; if the last key is missing, the object reached so far is stored under
     * the first key as "value" -> "native". Errors are ignored; [json] is always returned.
     */
    fun nestNativeAdAtPath(json: JSONObject): JSONObject {
        try {
            val wrapperKeys = "ortb_response.value.native".split(".")

            var currentJson = json
            // Worked case: given {"ortb_response":{"value":{...}}}, the walk reaches value.
            // "native" is missing at the last index, so ortb_response.value becomes {"native":
            // <old value object>}. When "native" already exists, nothing changes.
            for (index in wrapperKeys.indices) {
                val key = wrapperKeys[index]
                if (currentJson.has(key)) {
                    currentJson = currentJson.getJSONObject(key)
                } else {
                    if (index == wrapperKeys.lastIndex) {
                        json.getJSONObject(wrapperKeys[0])
                            .put(wrapperKeys[1], JSONObject().put(wrapperKeys[2], currentJson))
                    }
                }
            }

        } catch (ex: Exception) {
            // A key present with a non-object value makes getJSONObject throw, and the JSON is
            // returned unchanged.
            ignore(ex)
        }

        return json
    }
}
