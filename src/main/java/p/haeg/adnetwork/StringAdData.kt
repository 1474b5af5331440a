/*
 * Parses one bid from a string payload passed to setAdView. A JSON string has its URL-encoded
 * adMarkup decoded, and any other string is read as Base64 gzip. The first bid's crid and adm
 * become creativeId and markup. The start of adm decides VAST with VIDEO, or MRAID with HTML.
 * getData returns the markup, and getSdkVersion returns it only for MRAID.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType

import java.lang.ref.WeakReference
import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONObject

class StringAdData : BaseAdInfo<Any>() {
    var creativeId: String = ""
        private set
    var rawPayload: String? = null
        private set
    var markup: String? = null
        private set
    var dataType = AdDataType.UNKNOWN
        private set
    override fun getAdDataType(): AdDataType = dataType
    var contentType = CreativeType.UNKNOWN
        private set
    override fun getFormat(): CreativeType = contentType

    override fun getName(): String = creativeId

    override fun getRefData(): AdType2? = null

    override fun getSdkVersion(): String? = if (dataType == AdDataType.MRAID)
            markup else null

    override fun getData(): String? = markup

    override fun destroy() {
    }

    /**
     * creativeId and the types are kept. Clearing markup lets the next setAdView parse again.
     */
    override fun release() {
        rawPayload = null
        markup = null
    }

    private fun parseBid(decodedData: String) {
        val bid = findJsonValue(JSONObject(decodedData), "bid") as JSONArray?
        bid?.getJSONObject(0)?.apply {
            creativeId = optString("crid")
            markup = optString("adm")
            markup?.let {
                // The prefix check ignores case, and any XML declaration counts as VAST. Example:
                // "<vast version=..." gives VAST and VIDEO, while "<div>" gives MRAID and HTML.
                if (it.startsWith("<VAST", true) ||
                    it.startsWith("<?xml", true)
                ) {
                    dataType = AdDataType.VAST
                    contentType = CreativeType.VIDEO
                } else {
                    dataType = AdDataType.MRAID
                    contentType = CreativeType.HTML
                }
            }
        }
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // A non-blank markup means a bid was already parsed, so the call is skipped.
        if (markup?.isBlank() == false) {
            return
        }
        // A cleared reference or a non-String value gives null, and nothing is parsed.
        rawPayload = adView?.get() as? String
        if (rawPayload == null) {
            return
        }
        runSafely {
            if (rawPayload?.startsWith("{") == true) {
                rawPayload?.let {
                    // A JSON payload without adMarkup yields "", which JSONObject then fails to
                    // parse.
                    JSONObject(it).optString("adMarkup")?.let { adMarkup ->
                        parseBid(URLDecoder.decode(adMarkup, "utf-8"))
                    }
                }
            } else {
                AdUtils.decodeBase64Gzip(rawPayload)?.let {
                    parseBid(it)
                }
            }
        }
    }
}
