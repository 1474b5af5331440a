package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlin.text.Regex
import org.json.JSONObject

internal class AdMobInterstitialAdapter2(private val mediatorSdk: AdSdk) : BaseAdInfo<Any>() {
    private var htmlSource: String? = null

    /**
     * Configuration object for the AdMob interstitial.
     */
    lateinit var config: AdMobInterstitialConfig

    /**
     * Stores the HTML content of the ad.
     */
    private var adHtml: String? = null

    /**
     * Stores the creative ID of the ad.
     */
    private var creativeId: String = ""

    init {
        creativeId = ""
        loadConfig()
    }

    /**
     * Loads the configuration for the adapter based on supported SDK and format.
     */
    private fun loadConfig() {
        config = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.ADMOB,
            AdFormat.INTERSTITIAL
        ) as AdMobInterstitialConfig
    }

    /**
     * Parsing happens only until ad HTML has been found; later views are ignored once it is
     * present.
     */
    override fun setAdView(adView: WeakReference<Any>) {
        if (adHtml.isNullOrBlank()) {
            htmlSource = adView.get() as? String

            if (htmlSource == null) return
            runSafely {
                // The view is expected to be a Base64 string that decodes to JSON with a "media"
                // object.
                val decodedJson = AdUtils.decodeBase64(htmlSource)
                decodedJson?.let { parseDecodedData(it) }
            }
        }
    }

    /**
     * Parses the decoded JSON data and extracts `creativeId` and HTML source.
     *
     * @param decodedData The decoded JSON string.
     */
    private fun parseDecodedData(decodedData: String) {
        val media = JSONObject(decodedData).optJSONObject("media")
        creativeId = media.findJsonValue("creativeId") ?: ""
        val htmlPart: String? = media.findJsonValue("content")
        htmlPart?.let {
            val htmlJson = JSONObject(it)
            adHtml = htmlJson.findJsonValue("ad_html")

            // When media carries no creativeId, it is taken from the debug dialog text using the
            // configured patterns.
            if (creativeId.isBlank()) {
                val debugDialog: String? = htmlJson.findJsonValue("debug_dialog")
                debugDialog?.let { dialog ->
                    config.cidConfigs?.let { cidOptions ->
                        // Stops at the first option whose pattern yields a non-blank id
                        for (option in cidOptions) {
                            creativeId = matchValue(dialog, option.reg) ?: ""
                            if (creativeId.isNotBlank()) return
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieves the ad data type.
     *
     * @return AdDataType.MRAID.
     */
    override fun getAdDataType(): AdDataType = AdDataType.MRAID

    override fun getFormat(): CreativeType = CreativeType.HTML

    /**
     * The creative id is exposed through the name field.
     */
    override fun getName(): String = creativeId

    /**
     * The ad HTML is returned through the SDK version field.
     */
    override fun getSdkVersion(): String? = adHtml

    override fun getData(): Void? = null

    /**
     * Clears the stored ad HTML.
     */
    override fun release() {
        adHtml = null
    }

    override fun findTagIn(objectToSearchIn: Any?): String? {
        // A creative id that is already known is reused without searching again.
        if (creativeId.isNotBlank()) return creativeId
        config.getCid(objectToSearchIn, mediatorSdk, AdFormat.INTERSTITIAL)?.let {
            creativeId = matchValue(it, config.cidConfig?.reg) ?: ""
        }
        return creativeId
    }

    /**
     * Finds the first match of [reg] in [from] and returns the part after its first '='.
     */
    private fun matchValue(from: String, reg: String?): String? {
        if (reg == null) return null
        val pattern = Pattern.compile(reg)
        // Only one pass ever does work, because a miss continues the loop and a hit ends it, so up
        // to 11 identical tries are made.
        for (attempt in 0 until 11) {
            if (!pattern.matcher(from).find()) continue
            val matcher = pattern.matcher(from)
            if (matcher.find()) {
                matcher.group(0)?.let { match ->
                    return Regex("=").split(match, 0).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                }
            }
            break
        }
        return null
    }

    override fun destroy() {
        loadConfig()
    }
}
