/*
 * Finds the Bigo BannerAd object behind a mediated banner. Under AdMob or GAM the search has two
 * steps: reflection first locates a CustomEventAdapter inside the ad reference, then the BannerAd
 * inside that adapter. Each step uses member data from the Bigo banner remote config and is cached
 * per object type. Under MAX, bidding data is sent first and the BannerAd is searched for directly
 * in the ad reference; other mediators get the raw reference back, and no loader is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import sg.bigo.ads.api.BannerAd

class BigoBannerAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun createAdapter(): BigoBannerAdapter2 = BigoBannerAdapter2(adNetworkParams)

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM -> getBannerAdapter()

            AdSdk.MAX -> getBannerView()

            else -> adNetworkParams.adRef
        }

    private fun getBannerAdapter(): Any? {
        // Returns null with an error log when the Bigo SDK is absent, before any reflection
        // touches its types.
        if (!AdUtils.isClassLoadable("sg.bigo.ads.api.BannerAd")) {
            MibeFenLog.error("Bigo class [sg.bigo.ads.api.BannerAd] does not exists, please check!")
            return null
        }
        val bigoConfig = getBigoConfig()
        return ReflectionSearch.findInstanceCached(
            AdObjectType.BIGO_MEDIATOR_OBJECT,
            CustomEventAdapter::class.java,
            adNetworkParams.adRef,
            bigoConfig.getMediatorObject().md
        )?.let { customEventAdapter ->
            ReflectionSearch.findInstanceCached(
                AdObjectType.BIGO_BANNER_OBJECT,
                BannerAd::class.java,
                customEventAdapter,
                bigoConfig.obj.md
            )
        }
    }

    private fun getBannerView(): Any? {
        // Runs before the class check, so bidding data is sent even when the Bigo SDK is absent.
        BigoHelper.sendBiddingData(adNetworkParams)
        if (!AdUtils.isClassLoadable("sg.bigo.ads.api.BannerAd")) return null
        val bigoConfig = getBigoConfig()
        return ReflectionSearch.findInstanceCached(
            AdObjectType.BIGO_BANNER_OBJECT,
            BannerAd::class.java,
            adNetworkParams.adRef,
            bigoConfig.obj.md
        )
    }

    /**
     * Requires the configured Bigo banner adapter object to be a BannerMediatorAdapter; any other
     * value, null included, makes the cast throw.
     */
    private fun getBigoConfig(): BannerMediatorAdapter = AdSdkManager2.getDefaultInstance()
        .getAdapterObject(
            AdSdk.BIGO_ADS,
            AdFormat.BANNER
        ) as BannerMediatorAdapter

    override fun createLoader(): Nothing? = null
}
