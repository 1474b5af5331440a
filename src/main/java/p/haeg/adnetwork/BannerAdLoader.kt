/*
 * Pulls ad metadata out of a banner view object, steered by a banner config taken from the shared
 * manager at construction. setAdView first searches the view for a JSON ad object. If one is
 * found, the ad type becomes JSON and a content value is extracted. Otherwise the type stays MRAID
 * and a JSON value is searched for under two object types instead. getData, getName and
 * getSdkVersion expose the results. release clears them, while destroy only reloads the config.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class BannerAdLoader(
    private val mediatorSdk: AdSdk,
) : BaseAdInfo<Any>() {
    private var bannerConfig: AdMobBannerConfig? = null
    private var jsonValue: String? = null
    private var jsonData: JSONObject? = null
    private val loading = AtomicBoolean(false)
    private var adDataType: AdDataType = AdDataType.MRAID
    private var content: String = ""

    init {
        loadBannerConfig()
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // The search runs only while neither result is set, so after a hit later calls do nothing
        // until release clears them.
        if (adView.get() != null && jsonData == null && jsonValue == null) {
            val dataJson = bannerConfig?.dataConfig?.let { dataConfig ->
                AdDataParser.findJson(
                    AdObjectType.JSON_OBJ_FROM_GMA_TAG,
                    adView.get(), dataConfig.me, dataConfig.keys, dataConfig.md
                )
            }
            dataJson?.let {
                adDataType = AdDataType.JSON
                jsonData = it
                extractContent(adView.get())
            }
            // Without a JSON ad object the ad is treated as MRAID
            if (adDataType == AdDataType.MRAID) {
                fetchJsonValue(adView.get())
            }
        }
    }

    // Returns the part after "=" in the first match of the configured pattern
    private fun extractParam(from: String): String? {
        bannerConfig?.cidConfig?.let {
            val reg = it.reg
            // For a match "cid=123", splitting on "=" gives ["cid","123"] and index 1 yields
            // "123". A match "cid=" drops its trailing empty piece, so the result is null.
            reg.toRegex().find(from)?.let { result ->
                return result.groupValues[0].split("=").dropLastWhile { it.isEmpty() }.getOrNull(1)
            }
        }
        return null
    }

    private fun extractContent(objectToSearchIn: Any?) {
        // Content is extracted at most once. An empty result leaves it empty, so a later call, for
        // example through preloadContent, tries again.
        if (content.isNotEmpty())
            return
        bannerConfig?.getCid(objectToSearchIn, mediatorSdk, AdFormat.BANNER)?.let {
            content = extractParam(it).orEmpty()
        }
    }

    private fun fetchJsonValue(data: Any?) {
        // The flag makes calls return early while a previous search is still marked in progress.
        if (loading.get())
            return
        loading.set(true)
        bannerConfig?.jsonConfig?.let { jsonConfig ->
            if (data == null)
                return
            var json: JSONObject? = AdDataParser.findJson(
                AdObjectType.ADMOB_BANNER_JSON,
                data, jsonConfig.me, jsonConfig.keys,
                jsonConfig.getActualMd(mediatorSdk, AdFormat.BANNER)
            )
            // The second object type is tried only when the first finds nothing.
            if (json == null) {
                json = AdDataParser.findJson(
                    AdObjectType.ADMOB_BANNER_JSON_2,
                    data, jsonConfig.me, jsonConfig.keys,
                    jsonConfig.getActualMd(mediatorSdk, AdFormat.BANNER)
                )
            }
            // An empty string is stored as null, so the guard in setAdView still allows a later
            // search.
            jsonValue = json?.optString(jsonConfig.key)?.takeIf { it.isNotEmpty() }

        }
        loading.set(false)
    }

    override fun getData(): JSONObject? = jsonData
    override fun getRefData() = AdType2.NATIVE_BANNER_AD
    override fun getName() = content
    override fun getSdkVersion(): String? = jsonValue

    override fun release() {
        adDataType = AdDataType.MRAID
        jsonValue = null
        jsonData = null
        loading.set(false)
        content = ""
    }

    /**
     * Extracted values are not cleared here; only release resets them.
     */
    override fun destroy() = loadBannerConfig()
    private fun loadBannerConfig() {
        bannerConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADMOB, AdFormat.BANNER)
                    as AdMobBannerConfig
    }

    /** Extracts the content from the given object ahead of the view search, for wrappers that preload it. */
    fun preloadContent(objectToSearchIn: Any?) = extractContent(objectToSearchIn)
}
