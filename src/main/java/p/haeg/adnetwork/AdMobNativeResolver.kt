/*
 * Resolves which object to inspect for an AdMob ad that was delivered through a mediator. For MAX,
 * resolveNativeAd stores whether MaxAdHelper sees a native ad in params.ready. It then reads a
 * value from the registered AdMob banner config and searches params.adRef by reflection for a
 * NativeAd, then for a NativeCustomFormatAd. For other mediators, or when the ad is not native,
 * params.adRef itself is used. Adapters come from AdapterFactory3, and no loader is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class AdMobNativeResolver(
    private val params: AdNetworkParams
) : BaseAdapter() {
    override fun getParams() = params


    override fun createAdObject(): Any? = when (params.mediatorExtraData.sdk) {
        AdSdk.MAX -> {
            resolveNativeAd()
        }
        else -> params.adRef
    }

    fun resolveNativeAd(): Any? {
        return try {
            // The native flag is set first, so every search below knows whether MAX served a
            // native ad.
            params.ready = MaxAdHelper.isNativeAd(params.adRef)

            val config = findBannerConfig()

            // md falls back to 2 when no AdMobBannerConfig is registered or it has no objConfig or
            // md; the same value goes to both searches.
            val md = config?.objConfig?.md ?: 2
            // When NativeAd is loadable, a NativeAd found in the reference wins and the
            // custom-format search runs only if none is found, so this branch can return null
            // rather than adRef.
            if (params.ready && isClassAvailable("com.google.android.gms.ads.nativead.NativeAd")) {
                getNativeAd(md) ?: getCustomFormatAd(md)
            } else {
                // Reached when the ad is not native or NativeAd is not loadable; the custom-format
                // search still needs ready to be true.
                if (params.ready && isClassAvailable(
                        "com.google.android.gms.ads.nativead.NativeCustomFormatAd"
                    )
                ) {
                    getCustomFormatAd(md)
                } else {
                    params.adRef
                }
            }
        } catch (e: Exception) {
            // Any failure falls back to the current ad object.
            params.adRef
        }
    }

    fun isClassAvailable(className: String): Boolean = AdUtils.isClassLoadable(className)

    /**
     * Returns null when the object registered for AdMob banner is missing or of another type,
     * which makes the caller use the default md.
     */
    fun findBannerConfig(): AdMobBannerConfig? {
        val config = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADMOB, AdFormat.BANNER)
        return if (config is AdMobBannerConfig) {
            config
        } else {
            null
        }
    }

    /**
     * Search results are cached under the AdObjectType key, and the custom-format lookup below
     * uses its own key.
     */
    fun getNativeAd(md: Int): NativeAd? = ReflectionSearch.findInstanceCached(
        AdObjectType.ADMOB_BANNER_NATIVE_OBJECT,
        NativeAd::class.java,
        params.adRef,
        md
    )

    fun getCustomFormatAd(md: Int): NativeCustomFormatAd? =
        ReflectionSearch.findInstanceCached(
            AdObjectType.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
            NativeCustomFormatAd::class.java,
            params.adRef,
            md
        )

    override fun createAdapter(): AdController? {
        return AdapterFactory3().createAdapter(params)
    }

    override fun createLoader(): Nothing? = null
}
