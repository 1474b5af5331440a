/*
 * Holds a native ad parsed from a JSON object. setAdView passes the object's text and the banner
 * config to the shared native parser, then keeps the returned tag, media type, JSON and creative
 * id. getData gives the tag text for HTML creatives and the JSON for every other type, and getName
 * gives the creative id. release resets everything except that id.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import org.json.JSONObject

class JsonAdData2(private val config: BannerAdConfig2?) : BaseAdInfo<Any>(), NativeResponseParser {

    private var adMarkup: String = ""
    private var contentType: CreativeType = CreativeType.UNKNOWN
    private var cachedData: Any? = null
    private var htmlContent: String? = null

    fun isHtml() = contentType == CreativeType.HTML
    override fun destroy() {}
    override fun getFormat(): CreativeType? {return contentType}
    override fun getData(): Any? {
        return when (isHtml()) {
            true -> htmlContent
            else -> cachedData
        }
    }

    override fun getName(): String? {
        return adMarkup
    }
    override fun release() {
        cachedData = null
        htmlContent = null
        contentType = CreativeType.UNKNOWN
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Parsing happens once: after cachedData is set, later calls do nothing until release
        // clears it.
        if (cachedData != null) return
        config?.let {
            (adView.get() as? JSONObject)?.run {
                NativeResponseParser.Defaults.parseNativeAd(this@JsonAdData2, this.toString(), it).run {
                    this@JsonAdData2.htmlContent = this.tag
                    this@JsonAdData2.contentType = this.adMediaType ?: CreativeType.UNKNOWN
                    this@JsonAdData2.cachedData = this.json
                    this@JsonAdData2.adMarkup = this.creativeId ?: ""
                }
            }

        }
    }
}
