/*
 * Holds an ad payload delivered as a JSON string and classifies it. setAdView parses the string
 * into a data object. parseJson then derives the creative type, picks out VAST or MRAID markup by
 * matching against the prefixes in config, and sets the data type. getRefData maps that data type,
 * together with the format, to a reference type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

class AdPayload2(
    val adFormat: AdFormat,
    val config: AdNetworkConfig3
) : BaseAdInfo<Any>() {

    var html: String? = null  // MRAID
    var vastXml: String? = null   // VAST
    private var data: JSONObject? = null

    var creativeId: String = ""
    var contentType: CreativeType = CreativeType.UNKNOWN
    @JvmField
    var adDataType: AdDataType = AdDataType.UNKNOWN

    private var adView: WeakReference<Any>? = null

    override fun setAdView(adView: WeakReference<Any>) {
            this.adView = adView
            // Only a String held by the reference is parsed; any other type leaves data and the
            // parsed fields as they were.
            val jsonStr = adView.get() as? String ?: return

            val cleaned = BigoHelper.extractJson(jsonStr)
            // When extractJson gives blank text, the raw string is parsed whole, and a failure
            // clears data and skips parsing; otherwise the data object inside the extracted text
            // is used.
            data = if (cleaned.isBlank()) {
                try {
                    JSONObject(jsonStr)
                } catch (e: Exception) {
                    MibeFenLog.ignore(e)
                    data = null
                    return
                }
            } else {
                JSONObject(cleaned).optJSONObject("data")
            }
            parseJson()
        }

    override fun getAdDataType(): AdDataType {
        return adDataType
    }

    override fun getFormat(): CreativeType {
        return contentType
    }

    override fun getName(): String {
        // Caches the creative id; a missing key gives an empty string, so the lookup runs again on
        // the next call.
        if (creativeId.isNotBlank()) return creativeId
        creativeId = data?.optString("creative_id") ?: ""
        return creativeId
    }

    override fun getRefData(): AdType2? {
        // Only JSON or VAST data with a rewarded or interstitial format maps to a type; MRAID,
        // UNKNOWN or a banner format gives null.
        return when (adDataType to adFormat) {
            AdDataType.JSON to AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
            AdDataType.JSON to AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
            AdDataType.VAST to AdFormat.REWARDED -> AdType2.REWARDED_AD_VAST
            AdDataType.VAST to AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_VAST
            else -> null
        }
    }

    override fun getData(): Any? {
        return data
    }

    override fun release() {
        data = null
    }

    override fun destroy() {
    }

    override fun getSdkVersion(): String? {
        return html
    }

    override fun getBundleId(): String? {
        return vastXml
    }

    fun parseJson() {
        val obj = data ?: return
        val videoData = obj.optJSONObject("video")?.optString("data")
        val htmlData = obj.optJSONObject("display")?.optString("data")

        // Display data wins over video when both are present.
        contentType = when {
            !htmlData.isNullOrBlank() -> CreativeType.HTML
            !videoData.isNullOrBlank() -> CreativeType.VIDEO
            else -> CreativeType.UNKNOWN
        }

        val isVast = videoData.startsWithAny(config.vast.keys)
        val isMraid = htmlData.startsWithAny(config.html.keys)

        // VAST is checked first, so video matching a vast prefix gives VAST even if the display
        // data matches an html prefix; a payload matching neither, even an empty one, becomes
        // JSON.
        adDataType = when {
            isVast -> {
                vastXml = videoData
                AdDataType.VAST
            }
            isMraid -> {
                html = htmlData
                AdDataType.MRAID
            }
            else -> {
               AdDataType.JSON
            }
        }
    }

    fun String?.startsWithAny(prefixes: Array<String>?): Boolean {
        // False when the receiver or the prefixes are null; matching ignores case.
        return prefixes?.any { this?.startsWith(it, ignoreCase = true) == true } == true
    }

    companion object {
    }
}
