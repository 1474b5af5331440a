/*
 * Pulls a value and a URL for an AdMob MRAID ad, driven by the AdMob network config fetched from
 * AdSdkManager2 at construction. findTagIn reads a string from the ad object through the config,
 * keeps the text after '=' in the first regex match, and caches it in extractedValue. setAdView
 * fills resolvedUrl from the redirect data's raw tag when present, else through a JSON lookup on
 * the ad view. getSdkVersion returns resolvedUrl. release clears the redirect data and URL but
 * keeps extractedValue.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.regex.Pattern

internal class AdMobMraidAdapter(
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val objectRefId: AdObjectType,
    private var scarRedirectData: ScarBiddingRedirectData?,
) : BaseAdInfo<Any?>() {

    private var adConfig: AdNetworkBaseConfig? = null

    private var resolvedUrl: String? = null
    private var extractedValue = ""

    override fun findTagIn(objectToSearchIn: Any?): String {
        // A cached non-blank value is returned as is; a blank one means the lookup runs again.
        if (extractedValue.isNotBlank()) return extractedValue

        // A null config or null result leaves extractedValue blank, so "" is returned.
        adConfig?.getCid(objectToSearchIn, mediatorSdk, adFormat)?.let {
            parseValueFromRegex(it)?.let {
                extractedValue = it
            } ?: run { extractedValue = "" }
        }
        return extractedValue
    }

    override fun getData(): Void? = null
    override fun getAdDataType(): AdDataType = AdDataType.MRAID
    override fun getFormat(): CreativeType = CreativeType.HTML
    override fun getName(): String = extractedValue
    override fun getSdkVersion(): String? {
            return resolvedUrl
        }
    override fun destroy() {
        loadAdConfig()
    }

    override fun setAdView(adView: WeakReference<Any?>) {
        // The first non-blank URL is kept until release clears it.
        if (!resolvedUrl.isNullOrBlank()) {
            return
        }
        // A blank raw tag counts as absent, so the JSON path is tried.
        scarRedirectData?.rawTag?.ifBlank { null }?.let {
            resolvedUrl = it
            return
        }
        // An empty result is stored as null, so a later call tries again.
        adConfig?.getJsonConfig()?.let { json ->
            resolvedUrl = AdDataParser.findJson(
                objectRefId,
                adView.get(),
                json.me,
                json.keys,
                json.getActualMd(mediatorSdk, adFormat),
            )?.optString(json.value)?.ifEmpty { null }
        }
    }

    // Up to 11 attempts; the first match yields the part after '='
    private fun parseValueFromRegex(from: String): String? {
        val reg = adConfig?.getCidConfig()?.reg ?: return null
        val pattern = Pattern.compile(reg)
        repeat(11) {
            if (pattern.matcher(from).find()) {
                val matcher = pattern.matcher(from).takeIf { it.find() }
                val content = matcher?.group() ?: return null
                // The second '='-separated piece is returned: "cid=abc" gives "abc", "a=b=c" gives
                // "b", and "cid=" loses its trailing empty piece and gives null.
                return content.split(Regex("=")).dropLastWhile { it.isEmpty() }.toTypedArray().getOrNull(1)
            }
        }
        return null
    }

    override fun release() {
        scarRedirectData?.clearRawTag()
        // With the redirect data dropped, later setAdView calls use only the JSON path.
        scarRedirectData = null
        resolvedUrl = null
    }

    /**
     * This runs after adConfig's null initializer above, so the loaded config is not overwritten.
     */
    init {
        loadAdConfig()
    }

    private fun loadAdConfig() {
        // The cast throws if the registered object is null or not an AdNetworkBaseConfig.
        adConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADMOB, adFormat) as AdNetworkBaseConfig
    }
}
