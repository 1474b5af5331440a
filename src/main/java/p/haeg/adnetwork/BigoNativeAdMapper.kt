/*
 * Turns a Bigo native ad into a JSON object of its text fields and flags; the second overload
 * returns the extractor's data instead.
 */
package p.haeg.adnetwork

import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

class BigoNativeAdMapper : AdDataExtractor {

    override fun extractJson(ad: Any): JSONObject? {
        // The loadability check comes first, so the NativeAd type test only runs when that class
        // can be loaded; any other ad gives null.
        return if (AdUtils.isClassLoadable("sg.bigo.ads.api.NativeAd") && ad is NativeAd) {
            JSONObject().apply {
                put("title", ad.getTitle())
                put("description", ad.getDescription())
                put("action", ad.getCallToAction())
                ad.getCreativeType()?.name?.let { put("type", it) }
                put("advertiser", ad.getAdvertiser())
                put("warning", ad.getWarning())
                put("hasIcon", ad.hasIcon())
                // The key is written only when a video controller exists, so it is never false.
                if (ad.videoController != null) {
                    put("has_video_controller", true)
                }
            }
        } else {
            null
        }
    }

    /**
     * The ad itself is not read: the result is the extractor's data when it is a JSONObject, else
     * null.
     */
    override fun extractJson(nativeAd: Any, extractor: AdViewWrapper2<*>?): JSONObject? {
        val networkResponse = nativeAd.let {
            extractor?.getData() as? JSONObject
        }
        return networkResponse
    }
}
