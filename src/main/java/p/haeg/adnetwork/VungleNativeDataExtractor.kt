/*
 * Turns a Vungle native ad into JSON, or takes JSON already prepared by a view wrapper.
 */
package p.haeg.adnetwork

import com.vungle.ads.NativeAd
import org.json.JSONObject

class VungleNativeDataExtractor : AdDataExtractor {
    override fun extractJson(nativeAd: Any): JSONObject? {
        // Returns null when the Vungle class cannot be loaded, which guards the NativeAd cast
        // below.
        if (!AdUtils.isClassLoadable(VUNGLE_NATIVE_AD_PATH)) return null

        val parsedAdJson = JSONObject()
        val type = nativeAd as? NativeAd

        // An object that is not a NativeAd yields an empty JSONObject rather than null.
        type?.let {
            parsedAdJson.apply {
                put("description", it.adBodyText)
                put("title", it.adTitle)
                put("action_text", it.adCallToActionText)
                put("ad_start_rating", type.adStarRating)
                put("sponsored_text", type.adSponsoredText)
            }
        }
        return parsedAdJson
    }

    override fun extractJson(nativeAd: Any, extractor: AdViewWrapper2<*>?): JSONObject? {
        // Returns null when no wrapper is given or when its data is not a JSONObject.
        return extractor?.getData() as? JSONObject
    }

    companion object {
        const val VUNGLE_NATIVE_AD_PATH = "com.vungle.ads.NativeAd"

    }
}
