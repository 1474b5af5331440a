/*
 * Holds the creative of a rewarded video ad as either VAST XML or JSON. setAdView parses the ad
 * only under four conditions: no VAST is stored yet, the Yandex rewarded class can be loaded, the
 * ad is a JSONObject, and config data exists. The parse result sets the creative id, both payloads
 * and the data type. getData and getRefData then follow that data type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference
import org.json.JSONObject

class RewardedAdDataHolder(
    private val config: RewardedConfig2?
) : BaseAdInfo<Any>(), VastJsonParser {

    private var vastXml: String? = null
    private var jsonData: JSONObject? = null
    private var markup = ""
    /**
     * Stays VAST until a parse result sets a different type.
     */
    private var dataType: AdDataType = AdDataType.VAST

    override fun getFormat(): CreativeType = CreativeType.VIDEO

    override fun getName(): String = markup

    override fun getRefData(): AdType2 = if (isJsonType) AdType2.REWARDED_AD_JSON
        else AdType2.REWARDED_AD_VAST

    override fun getData(): Any? = if (dataType == AdDataType.JSON) jsonData else vastXml

    override fun release() {
        // Only vastXml is cleared, while jsonData and markup remain. A later setAdView can
        // therefore parse again.
        vastXml = null
    }

    val isJsonType: Boolean
        get() = dataType == AdDataType.JSON

    override fun setAdView(adView: WeakReference<Any>) {
        if (vastXml.isNullOrBlank() && AdUtils.isClassLoadable("com.yandex.mobile.ads.rewarded.RewardedAd")) {
            (adView.get() as? JSONObject?)?.let { ad ->
                config?.data?.let {
                    val vastResult = parseVast(ad.toString(), config)
                    markup = vastResult.creativeId.orEmpty()
                    jsonData = vastResult.json
                    vastXml = vastResult.vast
                    dataType = vastResult.adDataType
                }
            }
        }
    }

    override fun destroy() {}
}
