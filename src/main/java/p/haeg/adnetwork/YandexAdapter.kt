package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * YandexAdapter
 * Adapter class for integrating Yandex Ad SDK with the application.
 */
internal class YandexAdapter(adNetworkParams: AdNetworkParams) : CompositeBase(adNetworkParams) {
    private val adFormat = AdFormat.REWARDED
    /**
     * The adapter object is looked up on first use and then kept, even when null.
     */
    private val yandexAdapterLazy = lazy {
        AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, adFormat) as? RewardedConfig2
    }

    /**
     * This reads yandexAdapter while construction is under way; it works because the getter only
     * reads the lazy field declared above.
     */
    val mainAdapter: BaseAdInfo<Any> = RewardedAdDataHolder(yandexAdapter)

    val fallbackAdapter: BaseAdInfo<Any> = YandexRewardedAdapter4(yandexAdapter)

    override fun createBidAdapter() = mainAdapter

    override fun createStandardAdapter() = fallbackAdapter

    /** The ad info of the adapter in use. */
    fun getAdParams(): BaseAdInfo<Any> = selectAdapter()

    private val yandexAdapter: RewardedConfig2?
        get() {
            return yandexAdapterLazy.value
        }

    /**
     * Checks whether the adapter in use reports ready.
     *
     * @return true if the adapter reports ready, false otherwise.
     */
    fun isReady(): Boolean {
        // The active flag selects the main adapter, otherwise the fallback; each is asked its own
        // readiness check.
        return if (adNetworkParams.isActive) {
            (mainAdapter as? RewardedAdDataHolder)?.isJsonType == true
        } else {
            (fallbackAdapter as? YandexRewardedAdapter4)?.isJsonData == true
        }
    }

    /**
     * Passes the ad view to the adapter in use.
     *
     * @param adView The ad view.
     */
    fun showAd(adView: WeakReference<Any>) {
        if (adNetworkParams.isActive) {
            // When active, the main adapter gets the stored extra data and the view passed in is
            // ignored.
            adNetworkParams.extraData?.let { mainAdapter.setAdView(WeakReference(it)) }
        } else {
            fallbackAdapter.setAdView(adView)
        }
    }
}
