/*
 * Pulls the creative id and ad markup out of a Bigo Ad object and classifies the markup as VAST
 * video or MRAID HTML. setAdView reads the Ad from the reference, then calls loadVastData and
 * loadHtmlData. These look up the markup through MapSearchUtils, using reference ids from
 * BigoRefIdParams and keys from AdNetworkConfig3. Banners only try HTML, while other formats try
 * VAST first and fall back to HTML. The getters then return the stored values.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

import sg.bigo.ads.api.Ad

class BigoAdResponseData(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfig3,
    private val dataRefId: BigoRefIdParams
) : BaseAdInfo<Any>() {

    private var vastData: String? = null
    private var htmlData: String? = null
    private var creativeId: String = ""
    private var renderType: CreativeType = CreativeType.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN

    override fun setAdView(adView: WeakReference<Any>) {
        // The call returns early once the creative id and both types are known. release clears
        // only the two markup fields, so after release this guard still holds and no markup is
        // loaded again.
        if (creativeId.isNotBlank() && renderType != CreativeType.UNKNOWN && dataType != AdDataType.UNKNOWN) {
            return
        }
        // A cleared reference or a referent that is not an Ad leaves all fields unchanged.
        val ad = adView.get() ?: return
        isClassLoadable("sg.bigo.ads.api.Ad")
        (ad as? Ad)?.let { bigoAd ->
            creativeId = bigoAd.creativeId ?: ""
            if (adFormat == AdFormat.BANNER) {
                loadHtmlData(bigoAd)
            } else {
                if (!loadVastData(bigoAd)) {
                    loadHtmlData(bigoAd)
                }
            }
            return
        }
    }

    override fun getBundleId(): String? {
        return vastData
    }

    override fun getName(): String {
        return creativeId
    }

    /**
     * The same constant is returned for every ad format, including banners.
     */
    override fun getRefData(): AdType2? {
        return AdType2.REWARDED_AD_VAST
    }

    override fun getAdDataType(): AdDataType {
        return dataType
    }

    override fun getData(): Nothing? {
        return null
    }

    override fun getSdkVersion(): String? {
        return htmlData
    }

    override fun getFormat(): CreativeType {
        return renderType
    }

    override fun release() {
        vastData = null
        htmlData = null
    }

    override fun destroy() {

    }

    private fun loadVastData(ad: Ad): Boolean {
        vastData = fetchData(dataRefId.vastRefId, ad, config.vastData.key, config.vastData.md)
        return if (!vastData.isNullOrBlank()) {
            renderType = CreativeType.VIDEO
            dataType = AdDataType.VAST
            true
        } else {
            false
        }
    }

    private fun loadHtmlData(ad: Ad): Boolean {
        htmlData = fetchData(dataRefId.mraidRefId, ad, config.data.key, config.data.md)
        if (htmlData.isNullOrBlank()) {
            // If the lookup by key finds nothing, the reg value from the same config is tried with
            // the same md.
            htmlData = fetchData(dataRefId.mraidRefId, ad, config.data.reg, config.data.md)
        }
        return if (!htmlData.isNullOrBlank()) {
            renderType = CreativeType.HTML
            dataType = AdDataType.MRAID
            true
        } else {
            false
        }
    }

    private fun fetchData(dataRefId: AdObjectType, ad: Ad, key: String, md: Int): String? {
        return MapSearchUtils.findFirst(dataRefId, ad, key, md)?.value
    }
}
