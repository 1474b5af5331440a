/*
 * Supplies the InMobi native ad object for the adapter pipeline. Under MAX mediation it applies
 * the first parsed ad and stores the bid response on the params. When the params are ready and the
 * InMobi SDK is present, it looks up the InMobiNative instance inside the ad reference. Every
 * other case returns the ad reference unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative
import p.haeg.adnetwork.AdUtils.isClassLoadable
import p.haeg.adnetwork.ReflectionSearch.findInstanceCached

class InMobiNativeAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams
    override fun createLoader(): Nothing? = null
    override fun createAdapter(): AdController = AdHandlerFactory().createAdHandler(adNetworkParams)

    /**
     * The safe cast turns a missing or differently typed config into null, and the lookup below
     * then falls back to md 0.
     */
    private fun loadNativeConfig(): AdMobNativeAd? = (AdSdkManager2.getDefaultInstance()
        .getAdapterObject(AdSdk.INMOBI, AdFormat.NATIVE) as? AdMobNativeAd)

    override fun createAdObject(): Any? {
        return when (getParams().mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                resolveMaxAdObject()
            }

            else -> {
                getParams().adRef
            }
        }
    }

    fun resolveMaxAdObject(): Any? {
        return runSafely {
            AdResponseParser2.applyFirstAd(adNetworkParams)
            adNetworkParams.extraData = MaxAdHelper.getBidResponse(adNetworkParams.adRef)
            // The class check runs before InMobiNative is touched, so hosts without the InMobi SDK
            // get adRef back instead of failing.
            if (adNetworkParams.ready && isClassLoadable("com.inmobi.ads.InMobiNative")) {
                return@runSafely findInstanceCached(
                    AdObjectType.INMOBI_NATIVE_BANNER_OBJECT,
                    InMobiNative::class.java,
                    adNetworkParams.adRef,
                    loadNativeConfig()?.objConfig?.getMd() ?: 0
                )
            }
            return@runSafely adNetworkParams.adRef
        }
    }
}
