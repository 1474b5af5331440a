/*
 * Turns the content in AdQualityAdNetworkProperties into a typed creative. setAdView stores the
 * content as HTML or VAST when the declared type says so. For other declared types, it parses the
 * content as a bid response and sorts the first bid's adm by its leading characters. The getters
 * then expose what was stored: getSdkVersion returns the HTML, getBundleId the VAST markup and
 * getData the JSON adm. parseBidInfo reads price, currency and bidder from the bid's ext into
 * HeaderBiddingProperties, which adDataProvider returns.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class AdQualityAdContent(
    private val adQualityAdNetworkProperties: AdQualityAdNetworkProperties
) : BaseAdInfo<Any>() {

    private var htmlContent: String? = null
    private var vastContent: String? = null
    private var bidResponse: JSONObject? = null
    private var jsonAdm: JSONObject? = null
    private var contentType: AdDataType = AdDataType.MRAID
    private var creativeType: CreativeType = CreativeType.HTML
    private var bidInfo : HeaderBiddingProperties? = null

    /**
     * Makes setAdView one-shot: once any branch completes, later calls return at once. A parse
     * failure leaves it false, so a later call parses again.
     */
    private val loaded = AtomicBoolean(false)
    /**
     * The adView argument is not read; all content comes from adQualityAdNetworkProperties.
     */
    override fun setAdView(adView: WeakReference<Any>) {
        if (loaded.get()) return

        when (adQualityAdNetworkProperties.contentType) {
            AdDataType.MRAID -> {
                htmlContent = adQualityAdNetworkProperties.content
                contentType = AdDataType.MRAID
                creativeType = CreativeType.HTML
                loaded.set(true)

            }

            AdDataType.VAST -> {
                vastContent = adQualityAdNetworkProperties.content
                contentType = AdDataType.VAST
                creativeType = CreativeType.VIDEO
                loaded.set(true)
            }

            // Stores no content but still marks loaded, so the types stay at their defaults, MRAID
            // and HTML.
            AdDataType.UNKNOWN -> {
                loaded.set(true)
            }

            else -> {
                // parse JSON and determine adm type
                try {
                    // getJSONArray and getJSONObject throw when a key is missing or an array is
                    // empty. That lands in the catch with loaded still false.
                    bidResponse = JSONObject(adQualityAdNetworkProperties.content)
                    val adm = bidResponse
                        ?.getJSONArray("seatbid")
                        ?.getJSONObject(0)
                        ?.getJSONArray("bid")
                        ?.getJSONObject(0)
                        ?.getString("adm")

                    // Case-sensitive prefix test: an adm of {"a":1} becomes JSON, "<vast ..."
                    // becomes VAST, and anything else, "<VAST" included, is kept as HTML.
                    when {
                        adm?.startsWith("{") == true -> {
                            jsonAdm = JSONObject(adm)
                            contentType = AdDataType.JSON
                            creativeType = CreativeType.NORMAL
                        }

                        adm?.startsWith("<vast") == true -> {
                            vastContent = adm
                            contentType = AdDataType.VAST
                            creativeType = CreativeType.VIDEO
                        }

                        else -> {
                            htmlContent = adm
                            contentType = AdDataType.MRAID
                            creativeType = CreativeType.HTML
                        }
                    }
                    // Runs before loaded is set. If the bid has no "ext", getJSONObject throws,
                    // the catch skips loaded.set(true), and the fields already assigned above stay
                    // as they are.
                    parseBidInfo(this.bidResponse)
                    loaded.set(true)
                } catch (e: Exception) {
                    MibeFenLog.ignore(e)
                }
            }
        }
    }

    override fun getAdDataType(): AdDataType {
        return contentType
    }

    override fun getFormat(): CreativeType {
        return creativeType
    }

    override fun getName(): String? {
        return adQualityAdNetworkProperties.creativeId
    }

    override fun getSdkVersion(): String? {
        return htmlContent
    }

    override fun getBundleId(): String? {
        return vastContent
    }

    /**
     * Clears only the content fields: loaded, contentType and creativeType keep their values, so a
     * later setAdView does not refill this instance.
     */
    override fun release() {
        jsonAdm = null
        bidResponse = null
        htmlContent = null
        vastContent = null
    }

    override fun getData(): JSONObject? {
        return jsonAdm
    }

    fun parseBidInfo(content: JSONObject?) {
        val bid = content?.let {
            it.getJSONArray("seatbid")
                ?.getJSONObject(0)
                ?.getJSONArray("bid")
                ?.getJSONObject(0)
        }
        // Throws when the bid has no "ext" object.
        var extJson = bid?.getJSONObject("ext")
        if (extJson != null) {
            var cpm = 0.0
            try {
                cpm = extJson.optJSONObject("bidder")
                    ?.optJSONObject("bid_prices")
                    ?.optJSONObject("publisher")
                    ?.optString("price")
                    ?.toDouble() ?: 0.0
            } catch (e: Exception) {
                MibeFenLog.ignore(e)
            }
            val prebid = extJson.optJSONObject("prebid")
            val targeting = prebid?.optJSONObject("targeting")
            val bidSource = targeting?.optString("hb_bidder")
            val network = adQualityAdNetworkProperties.adNetwork.displayName
            val cpmPrice = cpm
            // Null when any object on the bidder/bid_prices/publisher path is absent.
            val cpmCurrency = extJson.optJSONObject("bidder")
                ?.optJSONObject("bid_prices")
                ?.optJSONObject("publisher")
                ?.optString("currency")
            val creativeId = adQualityAdNetworkProperties.creativeId
            bidInfo = HeaderBiddingProperties(
                bidSource,
                network,
                cpmPrice,
                cpmCurrency,
                creativeId
            )
        }
    }

    /**
     * Null until parseBidInfo finds an ext object.
     */
    override val adDataProvider: HeaderBiddingProperties? get() = bidInfo

    override fun destroy() {
    }
}
