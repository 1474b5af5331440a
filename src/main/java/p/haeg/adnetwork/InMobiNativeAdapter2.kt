/*
 * Native-ad adapter that finds the ad object to inspect and pairs a NativeAdJsonMapper with an
 * InMobiAdapter. createAdObject picks the lookup by mediator: for ADMOB or GAM the mediator's
 * reference is searched for an InMobiNative, for MAX the first ad is applied to the params before
 * adRef is returned, and for any other mediator adRef is used as is. createLoader passes that
 * object to a CompositeAdNetwork, takes its selected adapter data, and builds the InMobiAdapter
 * from the same object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative
import java.lang.ref.WeakReference

internal class InMobiNativeAdapter2(
    private val adNetworkParams: AdNetworkParams
) : BaseAdapter() {
    override fun createLoader(): AdPair {
        val compositeAdNetwork = CompositeAdNetwork(adNetworkParams = getParams())
        compositeAdNetwork.dispatchAdView(WeakReference(getAdObject()))
        val adaptersData = compositeAdNetwork.selectAdapter()
        val inMobiAdapter = InMobiAdapter(
            getAdObject(),
            getParams().mediatorExtraData,
            adaptersData
        )
        return AdPair(
            NativeAdJsonMapper(),
            inMobiAdapter
        )
    }

    /**
     * No separate adapter is made here; createLoader supplies the adapter inside its AdPair.
     */
    override fun createAdapter(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        val mediationEnabledSdk = getParams().mediatorExtraData.mediatorSdk
        return when (mediationEnabledSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> extractForAdMob()
            AdSdk.MAX -> extractForMax()
            else -> getParams().adRef
        }
    }

    override fun getParams(): AdNetworkParams = adNetworkParams

    private fun getNativeConfig(): AdMobNativeAd? {
        return AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.INMOBI, AdFormat.NATIVE
        ) as? AdMobNativeAd
    }

    private fun extractForAdMob(): Any? {
        val className = "com.inmobi.ads.InMobiNative"
        // Null is returned when the class cannot be loaded, so the InMobiNative type is only
        // referenced after this check.
        if (AdUtils.isClassLoadable(className)) {
            // A reference that already is an InMobiNative needs no search.
            if (getParams().adRef is InMobiNative) {
                return getParams().adRef
            }

            val osObject = AdObjectType.INMOBI_NATIVE_AD_OBJECT
            val obj = getParams().adRef

            // md comes from the registered native config and is 0 when that config is missing or
            // is not an AdMobNativeAd.
            val md = getNativeConfig()?.getObjConfig()?.md ?: 0
            return ReflectionSearch.findInstanceCached(osObject, InMobiNative::class.java, obj, md)
        }

        return null
    }

    private fun extractForMax(): Any? {
        AdResponseParser2.applyFirstAd(getParams())
        return getParams().adRef
    }
}
