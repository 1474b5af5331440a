/*
 * Builds JSON from a BidMachine NativeAd: title, description, call to action and video flag
 * always, and icon and main image URLs only when present; the wrapper overload just returns the
 * wrapper's data if it is a JSONObject.
 */
package p.haeg.adnetwork

import io.bidmachine.nativead.NativeAd
import org.json.JSONException
import org.json.JSONObject

class BidMachineNativeExtractor: AdDataExtractor {
    override fun extractJson(
        nativeAd: Any,
        extractor: AdViewWrapper2<*>?
    ): JSONObject? = (extractor?.getData() as? JSONObject)

    @Throws(JSONException::class)
    override fun extractJson(ad: Any): JSONObject? {
        // A missing SDK or a non-NativeAd object gives null.
        if (AdUtils.isClassLoadable("io.bidmachine.nativead.NativeAd")) {
            if (ad is NativeAd) {
                return JSONObject().apply {
                    put("title", ad.title)
                    put("description", ad.description)
                    put("action", ad.callToAction)
                    put("has_video", ad.hasVideo())
                    ad.icon?.remoteUrl?.let { put("icon", it) }
                    ad.mainImage?.remoteUrl?.let { put("image", it) }
                }
            }
        }
        return null
    }
}
