/*
 * Turns an AdMob NativeAd into a flat JSONObject of its text fields, icon URI, star rating and
 * image URIs, or hands back JSON already held by an ad view wrapper. Both paths return null when
 * the input is not of the expected kind.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.google.android.gms.ads.nativead.NativeAd
import org.json.JSONObject

class NativeAdJsonExtractor2 : AdDataExtractor {

    override fun extractJson(nativeAd: Any): JSONObject? {
        // Because of short-circuiting, the NativeAd type check only runs when isClassLoadable
        // passes for that class name.
        if (isClassLoadable("com.google.android.gms.ads.nativead.NativeAd") && (nativeAd is NativeAd)) return nativeAd.buildNativeAdJson()
        return null
    }

    override fun extractJson(
        nativeAd: Any,
        extractAdData: AdViewWrapper2<*>?,
    ): JSONObject? {
        // Only a JSONObject payload is passed through; any other type, or a null wrapper, gives
        // null.
        val content = extractAdData?.getData()
        if (content is JSONObject) return content
        return null
    }

    /**
     * org.json's put removes the key when the value is null, so absent fields are simply left out
     * of the result.
     */
    private fun NativeAd.buildNativeAdJson(): JSONObject? {
        try {
            val json = JSONObject()
            json.put("icon", this.icon?.uri)
            json.put("advertiser", this.advertiser)
            json.put("body", this.body)
            json.put("callToActionText", this.callToAction)
            json.put("headline", this.headline)
            json.put("price", this.price)
            json.put("starRating", this.starRating)
            json.put("store", this.store)
            // Images are keyed by index as a string, so two images become keys "0" and "1".
            val size = this.images.size
            for (i in 0..<size)
                json.put(i.toString(), this.images[i].uri)

            return json
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
        return null
    }
}
