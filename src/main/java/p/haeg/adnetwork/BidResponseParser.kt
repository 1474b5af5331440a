/*
 * Decodes a Base64 bid payload passed in through setAdView and keeps the ad markup, creative id
 * and auction id found in it. setAdView chooses between two JSON layouts. A "seatbid" array goes
 * to parseSeatBid. Any other payload goes to parseRenderables, which reads a "renderables" array
 * and the event tracker bodies. Both parsers sort the markup into VAST video or MRAID HTML and
 * store it in the matching field for the getters to return. release clears every field, so a later
 * setAdView call can parse again.
 */
package p.haeg.adnetwork

import android.util.Base64

import com.mibefen.sdk.engine.adformat.AdDataType

import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONObject

class BidResponseParser : BaseAdInfo<Any>() {

    private var markup: String? = null
    private var vastMarkup: String? = null
    private var htmlMarkup: String? = null
    private var rawBiddingData: String? = null
    private var auctionId: String? = null
    private var creativeId: String = ""
    private var dataType: AdDataType = AdDataType.UNKNOWN
    private var renderType: CreativeType = CreativeType.UNKNOWN

    override fun getAdDataType(): AdDataType {
        return dataType
    }

    override fun getFormat(): CreativeType {
        return renderType
    }

    override fun getName(): String {
        return creativeId
    }

    /**
     * Returns the HTML markup, which is set only when the markup was classified as MRAID.
     */
    override fun getSdkVersion(): String? {
        return htmlMarkup
    }

    override fun getBundleId(): String? {
        return vastMarkup
    }

    override fun release() {
        rawBiddingData = null
        markup = null
        vastMarkup = null
        htmlMarkup = null
        auctionId = null
        creativeId = ""
        dataType = AdDataType.UNKNOWN
        renderType = CreativeType.UNKNOWN
    }

    override fun destroy() {

    }

    override fun getRefData(): Nothing? {
        return null
    }

    override fun getData(): String? {
        return markup
    }

    fun getAuctionId(): String? {
        return auctionId
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Parsing happens at most once: while non-blank markup is held, further calls return early
        // until release clears it.
        if (!markup.isNullOrBlank()) {
            return
        }
        // The referent must be the Base64 bid string. A cleared reference or any other type leaves
        // nothing to parse.
        rawBiddingData = adView.get() as? String
        if (rawBiddingData == null) {
            return
        }
        runSafely {
            val decodedJSON = JSONObject(String(Base64.decode(rawBiddingData, Base64.DEFAULT)))
            // parseSeatBid returns Unit, so parseRenderables runs only when findJsonValue yields
            // no "seatbid" array.
            findJsonValue<JSONArray>(decodedJSON, "seatbid")?.let {
                parseSeatBid(it)
            } ?: parseRenderables(decodedJSON)

        }
    }

    private fun parseRenderables(decodedJSON: JSONObject) {
        // Only the first renderable is read. With no array, markup becomes null, markupType
        // becomes "", and the else branch below marks the ad as MRAID/HTML with null htmlMarkup.
        val adm = decodedJSON.optJSONArray("renderables")?.optJSONObject(0)
        markup = adm?.optString("adm")
        val markupType = adm?.optString("markup_type").orEmpty().lowercase()
        // The markup counts as VAST if the declared markup_type says so or if the markup starts
        // with a <VAST or <?xml tag. The type is lowercased, so "VAST" matches. For example,
        // markup_type "VAST" with HTML-looking adm still counts as VAST.
        if (markupType == "vast" || markup?.startsWith("<VAST", true) == true || markup?.startsWith("<?xml", true) == true) {
            dataType = AdDataType.VAST
            renderType = CreativeType.VIDEO
            vastMarkup = markup
        } else {
            dataType = AdDataType.MRAID
            renderType = CreativeType.HTML
            htmlMarkup = markup
        }
        val config = decodedJSON.optJSONObject("config")
        val eventArray = config?.optJSONArray("event_trackers")
        // The scan stops once both ids are non-blank. optString gives "" for a missing key, so a
        // body without an id leaves that id blank, and a later tracker body can still fill it.
        for (i in 0 until (eventArray?.length() ?: 0)) {
            if (creativeId.isNotBlank() && !auctionId.isNullOrBlank()) {
                break
            }
            val eventTracker = eventArray?.optJSONObject(i)
            // Only bodies starting with "{" are parsed. A malformed body such as "{bad" still
            // throws from JSONObject inside the runSafely block of setAdView.
            eventTracker?.optString("body")?.let { bodyString ->
                if (bodyString.isNotBlank() && bodyString.startsWith("{")) {
                    // parse json
                    val bodyJSON = JSONObject(bodyString)
                    if (creativeId.isBlank()) creativeId = bodyJSON.optString("creative_id")
                    if (auctionId.isNullOrBlank()) auctionId = bodyJSON.optString("auction_id")
                }
            }
        }
    }

    private fun parseSeatBid(seatBid: JSONArray) {
        // Only the first bid of the first seat is used. If any level is missing, every field stays
        // unchanged.
        val bidResponseData = seatBid.optJSONObject(0)?.optJSONArray("bid")?.optJSONObject(0)
        bidResponseData?.let { rawData ->
            creativeId = rawData.optString("crid")
            auctionId = rawData.optString("id")
            // optString gives "" for a missing adm, so markup is never null here. An empty adm
            // decodes to "" and is classified as MRAID/HTML.
            var adMarkup = rawData.optString("adm")
            try {
                adMarkup = String(Base64.decode(adMarkup, Base64.DEFAULT))
            } catch (e: Exception) {
                // the markup is kept as is when it is not Base64 encoded
            }
            markup = adMarkup
            markup?.let {
                // Unlike parseRenderables, no markup_type field is consulted here. Only the
                // leading tag decides.
                if (it.startsWith("<VAST", true) || it.startsWith("<?xml", true)) {
                    dataType = AdDataType.VAST
                    renderType = CreativeType.VIDEO
                    vastMarkup = markup
                } else {
                    dataType = AdDataType.MRAID
                    renderType = CreativeType.HTML
                    htmlMarkup = markup
                }
            }
        }
    }

}
