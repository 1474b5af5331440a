/*
 * Produces the ad object for a GAM banner. Under the MAX mediator it tries to extract a Google
 * NativeAd or NativeCustomFormatAd from the raw ad reference by a cached reflection search;
 * otherwise it returns the raw reference unchanged. The md value handed to that search comes from
 * the registered GAM banner config. No loader is created, and the controller is built by
 * BannerAdapterFactory from the same params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class GamBannerAdapter (
    private val adNetworkParams: AdNetworkParams
) : BaseAdapter() {

    override fun createAdObject(): Any? {
        return when (getParams().mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                createMaxAdObject()
            }
            else -> {
                getParams().adRef
            }
        }
    }
    override fun getParams(): AdNetworkParams = adNetworkParams

    fun createMaxAdObject(): Any? {
        try {
            // Records on the shared params whether MAX reports the reference as native; both
            // extraction branches run only when this is true.
            getParams().ready = MaxAdHelper.isNativeAd(getParams().adRef)
            // Falls back to 2 when no GAM banner config is registered or the config has no object
            // details.
            val md: Int = findBannerConfig()?.objDetails?.md ?: 2
            if (getParams().ready && isClassAvailable("com.google.android.gms.ads.nativead.NativeAd")) {
                // If no NativeAd is found, the custom-format search is tried next, and null is
                // returned if that also finds nothing.
                return createNativeAd(md) ?: createCustomFormatAd(md)
            } else if (getParams().ready && isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd")) {
                return createCustomFormatAd(md)
            } else {
                return getParams().adRef
            }
        } catch (e: Exception) {
            // Any failure during the lookup or the reflection search falls back to the raw
            // reference.
            return getParams().adRef
        }
    }
    fun findBannerConfig(): GamBannerConfig? {
        val bannerObject = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, AdFormat.BANNER)
        if (bannerObject is GamBannerConfig) {
            return bannerObject
        }
        return null
    }

    fun isClassAvailable(className: String): Boolean {
            if (AdUtils.isClassLoadable(className)) {
                return true
            }
            return false
    }
    fun createCustomFormatAd(md: Int): NativeCustomFormatAd? {
        return ReflectionSearch.findInstanceCached(
            AdObjectType.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
            NativeCustomFormatAd::class.java,
            getParams().adRef,
        md
        )
    }
    fun createNativeAd(md: Int): NativeAd? {
        return ReflectionSearch.findInstanceCached(
            AdObjectType.ADMOB_BANNER_NATIVE_OBJECT,
            NativeAd::class.java,
            getParams().adRef,
        md
        )
    }

    override fun createLoader(): Nothing? {
        return null
    }

    override fun createAdapter(): AdController? {
        return BannerAdapterFactory().createAdapter(getParams())
    }
}
