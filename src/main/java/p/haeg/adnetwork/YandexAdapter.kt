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
            .getAdapterObject(AdSdk.YANDEX, adFormat) as? RewardedConfig
    }

    /**
     * This reads yandexAdapter while construction is under way; it works because the getter only
     * reads the lazy field declared above.
     */
    override val mainAdapter: BaseAdInfo<Any>? = YandexMainAdapter(yandexAdapter)

    override val fallbackAdapter: BaseAdInfo<Any>? = YandexRewardedAdapter4(yandexAdapter)

    private val yandexAdapter: RewardedConfig?
        get() {
            return yandexAdapterLazy.value
        }

    /**
     * Checks whether the adapter in use reports ready.
     *
     * @return true if the adapter reports ready, false otherwise.
     */
    override fun isReady(): Boolean {
        // The active flag selects the main adapter, otherwise the fallback; each is asked its own
        // readiness check.
        return if (adNetworkParams.isActive) {
            (mainAdapter as? YandexMainAdapter)?.isAvailable() == true
        } else {
            (fallbackAdapter as? YandexRewardedAdapter4)?.isJsonData() == true
        }
    }

    /**
     * Passes the ad view to the adapter in use.
     *
     * @param adView The ad view.
     */
    override fun showAd(adView: WeakReference<Any>) {
        if (adNetworkParams.isActive) {
            // When active, the main adapter gets the stored extra data and the view passed in is
            // ignored.
            mainAdapter?.setAdView(WeakReference(adNetworkParams.extraData))
        } else {
            fallbackAdapter?.setAdView(adView)
        }
    }
}
