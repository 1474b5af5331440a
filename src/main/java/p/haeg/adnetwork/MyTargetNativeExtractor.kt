/*
 * Builds JSON that describes a native ad's banner, or passes through the JSON that a view wrapper
 * already holds.
 */
package p.haeg.adnetwork

import com.my.target.nativeads.NativeAd
import org.json.JSONObject

internal class MyTargetNativeExtractor : AdDataExtractor {
    override fun extractJson(nativeAd: Any): JSONObject {
        // Always returns an object, which stays empty when the argument is not a NativeAd or has
        // no banner.
        return JSONObject().also { json ->
            (nativeAd as? NativeAd)?.banner?.let { banner ->
                json.put("description", banner.description)
                json.put("category", banner.category)
                json.put("domain", banner.domain)
                json.put("action_text", banner.ctaText)
                json.put("title", banner.title)
                json.put("has_video", banner.hasVideo())
                // Icon and image keys are added only for non-blank URLs, so an empty URL never
                // appears in the output.
                banner.icon?.url?.takeIf { it.isNotBlank() }?.let { json.put("icon", it) }
                banner.image?.url?.takeIf { it.isNotBlank() }?.let { json.put("image", it) }
            }
        }
    }

    override fun extractJson(nativeAd: Any, extractor: AdViewWrapper2<*>?): JSONObject? {
        return extractor?.getData() as? JSONObject
    }
}
