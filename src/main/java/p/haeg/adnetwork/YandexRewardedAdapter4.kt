/*
 * Extracts the creative markup of a Yandex rewarded ad and exposes it as video ad info. setAdView
 * finds the markup in the ad object using the config's key and metadata, and parseVast splits it
 * into a creative id, JSON and VAST. The getters then report whichever form dataType names.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.rewarded.RewardedAd
import org.json.JSONObject
import java.lang.ref.WeakReference

class YandexRewardedAdapter4(private val config: RewardedConfig2?) : BaseAdInfo<Any>(), VastJsonParser {

    private var adMarkupText: String = ""
    private var adMarkup: String? = null
    private var jsonData: JSONObject? = null
    /**
     * Starts as VAST, so before any parse getData returns adMarkup, which is null.
     */
    private var dataType: AdDataType = AdDataType.VAST

    override fun getFormat(): CreativeType {
        return CreativeType.VIDEO
    }

    override fun getName(): String {
        return adMarkupText
    }

    override fun getRefData(): AdType2 {
        return if (isJsonData) AdType2.REWARDED_AD_JSON else AdType2.REWARDED_AD_VAST
    }

    override fun getData(): Any? {
        return if (dataType == AdDataType.JSON) jsonData else adMarkup
    }

    /**
     * Clearing adMarkup re-enables extraction on the next setAdView, because the guard there
     * checks only adMarkup.
     */
    override fun release() {
        adMarkup = null
    }

    val isJsonData: Boolean get() = dataType == AdDataType.JSON


    override fun setAdView(adView: WeakReference<Any>) {
        // Extraction runs only while no markup is held, so another ad view after a successful
        // parse is ignored.
        if (adMarkup.isNullOrBlank()) {
            if (AdUtils.isClassLoadable("com.yandex.mobile.ads.rewarded.RewardedAd")) {
                // The Yandex interstitial path (AdFactory) hands its InterstitialAd to this extractor too.
                adView.get()?.takeIf { it is RewardedAd || it is InterstitialAd }?.let { rewardedAd ->
                    config?.data?.let { adConfig ->
                        MapSearchUtils.findFirst(
                            AdObjectType.YANDEX_REWARDED_DATA,
                            rewardedAd,
                            adConfig.key,
                            adConfig.md
                        )?.value?.let { markup ->
                            parseVast(markup, config).apply {
                                // All four fields come from one parse result, and adMarkupText
                                // becomes an empty name when the result has no creative id.
                                adMarkupText = creativeId.orEmpty()
                                jsonData = this.json
                                adMarkup = vast
                                dataType = adDataType
                            }
                        }
                    }
                }
            }
        }
    }

    override fun destroy() {}

}
