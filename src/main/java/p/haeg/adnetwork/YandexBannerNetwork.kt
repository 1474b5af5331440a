/*
 * Routes Yandex banner handling by adNetworkParams.isActive. When active, JsonAdData2 gets
 * extraData; otherwise YandexBannerAdHolder gets the caller's view. Both adapters share a lazily
 * fetched config. The lazy value is forced during construction, because the adapter field
 * initializers call getYandexConfig.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexBannerNetwork(adNetworkParams: AdNetworkParams) : CompositeBase(adNetworkParams) {

    private val adFormat = AdFormat.BANNER
    private val yandexConfig: Lazy<BannerAdConfig2?> = lazy {
        AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, adFormat) as? BannerAdConfig2
    }
    fun getYandexConfig() = yandexConfig.value
    private var secondaryAdapter: BaseAdInfo<Any> = YandexBannerAdHolder(config = getYandexConfig())

    private var primaryAdapter: BaseAdInfo<Any> = JsonAdData2(config = getYandexConfig())

    override fun createStandardAdapter(): BaseAdInfo<Any> = secondaryAdapter

    override fun createBidAdapter(): BaseAdInfo<Any> = primaryAdapter

    fun isAdReady(): Boolean = when {
        // True only when the selected adapter reports HTML; a failed cast gives false.
        adNetworkParams.isActive -> (createBidAdapter() as? JsonAdData2)?.isHtml() == true
        else -> (createStandardAdapter() as? YandexBannerAdHolder)?.isHtml == true
    }

    fun loadAd(adView: WeakReference<Any>) {
        when {
            adNetworkParams.isActive -> {
                // A null extraData skips loading, and the passed adView is not used in this
                // branch.
                adNetworkParams.extraData?.let { createBidAdapter().setAdView(WeakReference(it)) }
            }

            else -> createStandardAdapter().setAdView(adView)
        }
    }
}
