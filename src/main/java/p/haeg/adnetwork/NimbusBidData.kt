/*
 * Holds the winning Nimbus bid for one set of ad params and sorts its markup into VAST XML or
 * MRAID HTML. On setAdView, while the data type is still UNKNOWN, it fetches the bid from
 * NimbusBidHelper and records the creative id, creative type and header-bidding properties, then
 * parses the markup. The getters return those recorded fields, and adDataProvider exposes the
 * bidding properties. getData returns null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class NimbusBidData(val adNetworkParams: AdNetworkParams) : AdViewWrapper2<InAppBidding> {

    private var html: String? = null
    private var vastXml: String? = null

    private var bidInfo: HeaderBiddingProperties? = null
    private var crid: String = ""
    /**
     * fetchNimbusBid sets this to VIDEO or NORMAL. parseMarkup then overwrites it with HTML
     * whenever the markup is not XML, so a video bid with HTML markup ends up as HTML.
     */
    private var creativeType: AdMediaType = AdMediaType.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN

    fun isVast(): Boolean = dataType == AdDataType.VAST
    fun getCreativeType(): AdMediaType {
        return creativeType
    }

    fun getCrid(): String {
        return crid
    }

    fun getHtml(): String? {
        return html
    }

    fun getVast(): String? {
        return vastXml
    }

    /**
     * Markup starting with <?xml becomes VAST. Anything else, even an empty string, becomes MRAID
     * HTML. Null leaves every field as it was, so dataType stays UNKNOWN.
     */
    private fun parseMarkup(data: String?) {
        if (data != null) {
            try {
                if (data.startsWith("<?xml")) {
                    dataType = AdDataType.VAST
                    vastXml = data
                } else {
                    dataType = AdDataType.MRAID
                    html = data
                    creativeType = AdMediaType.HTML
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun fetchNimbusBid(): String? {
        val bid = NimbusBidHelper.instance.getNimbusResponseForParams(adNetworkParams)
        bid?.bid?.let { currentBid ->
            currentBid.crid?.let { adId ->
                crid = adId.indexOf("<crid>").takeIf { it >= 0 }?.let {
                    adId.substring(it, adId.length)
                } ?: adId
            }
            creativeType = if (currentBid.type == "video") {
                AdMediaType.VIDEO
            } else {
                AdMediaType.NORMAL
            }
            bidInfo = HeaderBiddingProperties(
                biddingName = currentBid.network,
                vendorName = "nimbus",
                cpm = currentBid.bid_in_cents.toDouble(),
                currency = "usd",
                creativeId = crid
            )
            return currentBid.markup

        }
        return null
    }


    override fun setAdView(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // Because of this guard, a parsed bid is fetched only once. If there was no bid or its
        // markup was null, the type is still UNKNOWN and the next call fetches again. The weak
        // reference argument is not read.
        if (dataType == AdDataType.UNKNOWN) {
            parseMarkup(fetchNimbusBid())
        }
    }

    override val adDataProvider: HeaderBiddingProperties?
        get() = bidInfo

    override fun getData() = null

    override fun destroy() {}

}
