/*
 * Adapts MyTarget native ads. createLoader pairs a MyTargetNativeExtractor with a MyTargetAdapter3
 * built from the ad object, the mediator data, the event bus and a metadata extractor fed by the
 * native config. The config is fetched lazily from the default AdSdkManager2 instance and cast to
 * NativeAdData2. The ad object is either the raw ad reference or, under certain mediators, a
 * BaseAd found inside it by reflection.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

internal class MyTargetNativeAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    /**
     * Loaded once, on first access through getConfig. The cast throws if the stored adapter object
     * is not a NativeAdData2.
     */
    private val adapterConfig: NativeAdData2 by lazy(ConfigLoader)

    private object ConfigLoader : () -> NativeAdData2 {
        override fun invoke(): NativeAdData2 {
            return AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.MYTARGET, AdFormat.NATIVE) as NativeAdData2
        }
    }

    override fun createLoader(): AdPair {
        val adFormat = AdFormat.NATIVE
        return AdPair(
            MyTargetNativeExtractor(),
            MyTargetAdapter3(
                adObject = getAdObject(),
                classNameList = null,
                adFormat = adFormat,
                mediatorExtraData = adNetworkParams.mediatorExtraData,
                extractor = MediaMetaDataExtractor(adFormat, getConfig()),
                eventBus = adNetworkParams.eventBus
            )
        )
    }

    /**
     * Unwraps the MyTarget ad object when it is served through a mediation SDK.
     */
    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // For these five mediators, the MyTarget object is searched for inside adRef. Any
            // other SDK gets adRef unchanged.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> createMyTargetAd()
            else -> adNetworkParams.adRef
        }
    }

    override fun createAdapter() = null

    override fun getParams(): AdNetworkParams = adNetworkParams

    fun getConfig(): NativeAdData2 = adapterConfig

    fun createMyTargetAd(): Any? {
        // Checked first so that, when the MyTarget SDK is absent, this returns null instead of
        // failing when BaseAd::class is touched.
        return if (isClassLoadable("com.my.target.common.BaseAd")) {
            ReflectionSearch.findInstanceCached(
                AdObjectType.MYTARGET_NATIVE_AD_OBJECT,
                BaseAd::class.java,
                adNetworkParams.adRef,
                getConfig().objDetails.md
            )
        } else null
    }

}
