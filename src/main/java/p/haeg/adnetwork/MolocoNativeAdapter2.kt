/*
 * Provides the Moloco native adapter: createLoader pairs a MolocoNativeExtractor with a
 * MolocoNativeAdapter over the mediator data. createAdObject decides which object gets inspected.
 * Under MAX mediation it stores the bid response in extraData and searches adRef by reflection for
 * a Moloco NativeAd; otherwise it returns adRef itself. Because createLoader reads extraData,
 * calling createAdObject first changes what the loader's ad data holds.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.NativeAd
import java.lang.ref.WeakReference

class MolocoNativeAdapter2(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): Nothing? {
       return null;
    }

    override fun createLoader() : AdPair{
        val adData = StringAdData().apply {
            // A weak reference is set only when extraData is non-null, for example after
            // createMolocoNativeAd stored a bid response.
            getParams().extraData?.let { setAdView(WeakReference(it)) }
        }
        val extractor = MolocoNativeExtractor()
        val adapter = MolocoNativeAdapter(getParams().mediatorExtraData, adData)
        return AdPair(extractor, adapter);
    }

    override fun createAdObject(): Any? {
        val adSdk = getParams().mediatorExtraData.sdk

        when (adSdk) {
            AdSdk.MAX -> {
                return createMolocoNativeAd()
            }
            else -> {
                return getParams().adRef
            }
        }
    }

    /**
     * Returns null when the Moloco NativeAd class cannot be loaded; in that case extraData and
     * isActive are left as they were.
     */
    private fun createMolocoNativeAd() : NativeAd? {
        if (AdUtils.isClassLoadable("com.moloco.sdk.publisher.NativeAd")){
            // isActive tracks whether a bid response was found, and extraData is cleared when none
            // was.
            MaxAdHelper.getBidResponse(getParams().adRef).let {
                if (it != null) {
                    getParams().extraData = it
                    getParams().isActive = true
                } else {
                    getParams().extraData = null
                    getParams().isActive = false
                }
            }

            val adRef = getParams().adRef
            val response = findMolocoConfig()
            // The last argument is objDetails.md from the registered Moloco native adapter object,
            // or 2 when that object is missing or is not a NativeAdResponse.
            return ReflectionSearch.findInstanceCached(AdObjectType.MOLOCO_NATIVE_OBJECT, NativeAd::class.java,
                adRef, response?.objDetails?.md ?: 2)

        }
        return null
    }

    private fun findMolocoConfig(): NativeAdResponse? {
        val adapter = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MOLOCO, AdFormat.NATIVE)
        return adapter as? NativeAdResponse
    }
}
