/*
 * Turns a native ad into JSON in one of two ways: it reads the assets of a NativeAd directly, or
 * it takes the data a view wrapper has already gathered.
 */
package p.haeg.adnetwork

import com.moloco.sdk.publisher.NativeAd
import org.json.JSONObject

internal class MolocoNativeExtractor : AdDataExtractor {
    override fun extractJson(nativeAd: Any): JSONObject? {
        // Returns null when the argument is not a NativeAd or has no assets. A null asset value
        // leaves its key out of the object.
        return (nativeAd as? NativeAd)?.assets?.let { assets ->
            JSONObject().apply {
                put("title", assets.title)
                put("description", assets.description)
                put("sponsor", assets.sponsorText)
                put("callToAction", assets.callToActionText)
                put("rating", assets.rating)
                put("iconUri", assets.iconUri?.toString())
                put("imageUri", assets.mainImageUri?.toString())
            }
        }
    }

    override fun extractJson(nativeAd: Any, extractor: AdViewWrapper2<*>?): JSONObject? {
        return extractor?.getData() as? JSONObject
    }

    override fun getNativeAdInfo(): VastClickThroughEnricher = VastClickThroughEnricher()
}
