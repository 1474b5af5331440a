/*
 * Turns a PrebidNativeAd into a flat JSONObject of its text fields, its image URL and its numbered
 * extra image URLs; any other object gives null. The second overload does no conversion. It
 * returns whatever the wrapper already holds, as long as that is a JSONObject.
 */
package p.haeg.adnetwork

import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

internal class PrebidNativeDataExtractor : AdDataExtractor {

    override fun extractJson(nativeAd: Any): JSONObject? {
            if (nativeAd is PrebidNativeAd) {
                return nativeAd.toJson()
            }
            return null
    }

    override fun extractJson(nativeAd: Any, adDataExtractor: AdViewWrapper2<*>?): JSONObject? {
        return adDataExtractor?.getData() as? JSONObject
    }

    /**
     * The body key holds sponsoredBy rather than a body text. Android's JSONObject.put removes the
     * key when given a null value, so null fields are simply absent.
     */
    fun PrebidNativeAd.toJson(): JSONObject? {
        return try {
            val json = JSONObject()
            json.put("icon", iconUrl)
            json.put("title", title)
            json.put("body", sponsoredBy)
            json.put("callToActionText", callToAction)
            json.put("description", description)
            json.put("imageUrl", imageUrl)

            val imagesList = getImages()
            val size = imagesList.size

            // Each extra image goes under its index as the key; for example, two images give keys
            // 0 and 1 next to the named fields.
            for (i in 0 until size) {
                val image = imagesList[i]
                json.put(i.toString(), image.url)
            }
            json
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
            null
        }
    }
}
