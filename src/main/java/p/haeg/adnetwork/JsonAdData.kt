/*
 * Builds ad info from a bidding payload string passed to setAdView. When the string is not plain
 * JSON, it is first passed through BigoHelper's decryption. The URL-encoded adMarkup inside it
 * gives the first bid. From that bid come the creative id, the MRAID or JSON data type, and the
 * VIDEO or HTML creative type from videoSource. The getters expose these fields, and release
 * clears them.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference
import java.net.URLDecoder

import org.json.JSONObject

class JsonAdData(val adFormat: AdFormat): BaseAdInfo<Any>() {
    var creativeId: String? = null
        private set
    var jsonData: JSONObject? = null
        private set
    var markup: String? = null
    override fun getAdDataType(): AdDataType = dataType
    override fun getBundleId(): String? = null
    override fun getFormat(): CreativeType = contentType
    override fun getName(): String = creativeId ?: ""
    /**
     * Only interstitial and rewarded formats map to a reference type. Every other format gives
     * null.
     */
    override fun getRefData(): AdType2? = when (adFormat) {
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
            else -> null
        }

    /**
     * This returns the creative markup, not a version string.
     */
    override fun getSdkVersion(): String? = markup

    var contentType = CreativeType.UNKNOWN
    var dataType = AdDataType.JSON
    override fun getData(): JSONObject? = jsonData

    override fun destroy() {}
    override fun release() {
        creativeId = null
        jsonData = null
        markup = null
    }

    override fun getViewId(adView: Any?): String? {
        return markup
    }

    private fun parseVideoSource() {
        jsonData?.let {
            val videoSource = findJsonValue(it,"videoSource") as JSONObject?
            videoSource?.let { videoSourceObj ->

                if (videoSourceObj?.has("videoformat_mp4") == true) {
                    // An mp4 entry marks the creative as video and leaves markup as it was.
                    contentType = CreativeType.VIDEO
                } else {
                    // mraid is used, falling back to html when mraid is empty. Example:
                    // {"mraid":"","html":"<div>"} gives markup "<div>" and HTML. When both keys
                    // are missing, markup is "".
                    markup = (videoSourceObj?.optString("mraid") ?: "").ifEmpty { videoSourceObj?.optString("html") }
                    contentType = CreativeType.HTML
                }
            }
        }
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Later calls are ignored once a non-empty crid has been parsed. A missing crid is read as
        // "", so the next call parses again.
        if (!creativeId.isNullOrEmpty()) {
            return
        }
        if (adView?.get() !is String) {
            return
        }
        runSafely {
            var jsonStr = adView.get() as String
            if (!jsonStr.startsWith("{")) {
                jsonStr = BigoHelper.decryptBiddingData(jsonStr)
            }
            val adMarkup = findJsonValue(JSONObject(jsonStr), "adMarkup") as String?
            adMarkup?.let { nonNullAdMarkup ->
                val seatBid = JSONObject(URLDecoder.decode(nonNullAdMarkup, "utf-8"))
                    .optJSONObject("seatbid")
                val bid = seatBid?.optJSONArray("bid")
                // Only the first bid is used. When adMarkup is absent, jsonData keeps its earlier
                // value.
                jsonData = if (seatBid != null && bid != null) {
                    bid.getJSONObject(0)
                } else {
                    null
                }
            }
            creativeId = jsonData?.optString("crid")
            jsonData?.apply {
                optJSONObject("ext")?.let {
                    val type = it.optString("type")
                    type?.let {
                        // The type is compared without regard to case. An ext without a type reads
                        // as "" and gives JSON.
                        dataType =
                            if (type.equals("MRAID", true)) AdDataType.MRAID else AdDataType.JSON
                    }
                }
            }
            parseVideoSource()
        }
    }
}
