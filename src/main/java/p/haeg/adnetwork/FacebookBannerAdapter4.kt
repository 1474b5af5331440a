/*
 * Keeps the JSON data of a Facebook banner, found in the ad view by AdDataParser using the banner
 * config from AdSdkManager2. It exposes fields of that JSON as name, version and SDK version. The
 * config is loaded at construction and again in destroy, while release drops the JSON.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class FacebookBannerAdapter4 (
    private val mediationSdk: AdSdk
) : BaseAdInfo<Any>() {

    private var facebookConfig: FacebookBannerAdapter? = null
    private var bannerJson: JSONObject? = null

    init {
        loadBannerConfig()
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Without a config, bannerJson is left as it was. If the view reference has already been
        // cleared, null is passed to the search.
        facebookConfig?.let { properties ->
            bannerJson = AdDataParser.findJson(
                AdObjectType.FACEBOOK_BANNER_JSON,
                adView.get(),
                properties.dataConfig.me,
                properties.dataConfig.keys,
                properties.dataConfig.getActualMd(mediationSdk, AdFormat.BANNER)
            )
        }
    }

    override fun destroy() {
        loadBannerConfig()
    }

    override fun getAdDataType(): AdDataType {
        return AdDataType.MRAID
    }

    override fun getFormat(): CreativeType {
        return CreativeType.HTML
    }

    override fun getName(): String {
        // optString gives "" for a missing key, so the name is "" both in that case and when no
        // JSON was found.
        val name = bannerJson?.optString("ct")
        return name ?: ""
    }

    override fun getVersion(): String? {
        // Returns null only when no JSON is held; a missing key gives "".
        return bannerJson?.optString("request_id")
    }

    override fun getSdkVersion(): String? {
        return bannerJson?.optString("markup")
    }

    override fun release() {
        bannerJson = null
    }

    override fun getData(): JSONObject? {
        return bannerJson
    }

    private fun loadBannerConfig() {
        facebookConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.FACEBOOK, AdFormat.BANNER
            ) as FacebookBannerAdapter
    }
}
