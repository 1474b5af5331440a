/*
 * Resolves the Facebook ad object behind a banner, depending on which mediation SDK served it. For
 * AdMob and GAM it searches the ad reference for a Facebook AdView. For MAX it first tries an
 * AdView not yet in the reference store. Failing that, it searches for a NativeAd when the ad is
 * native, and otherwise returns the raw reference. The params' ready flag is shared state:
 * resolveMaxAd writes it and createFacebookBannerView reads it, so the order of these calls
 * matters.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd

internal class FacebookBannerAdapter5(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    /**
     * Any other mediator gets the raw adRef unchanged.
     */
    override fun createAdObject(): Any? = adNetworkParams.mediatorExtraData.sdk.let { sdk ->
        when (sdk) {
            AdSdk.ADMOB, AdSdk.GAM -> trackAdmobBanner()
            AdSdk.MAX -> resolveMaxAd()
            else -> adNetworkParams.adRef
        }
    }

    override fun createAdapter(): AdController = AdAdapterFactory().createAdapter(adNetworkParams)

    private fun createFacebookBannerView(): AdView? = runSafely {
        // Runs only while ready is false, which resolveMaxAd sets when the MAX ad is not native.
        // The search depth falls back to 2 when the config gives no md.
        if (adNetworkParams.ready.not() && AdUtils.isClassLoadable("com.facebook.ads.AdView")) {
            // A view that the registry already knows is not returned
            return@runSafely ReflectionSearch.findInstanceCached(
                AdObjectType.FACEBOOK_NATIVE_OBJECT,
                AdView::class.java,
                getParams().adRef,
                loadBannerConfig()
                    .fnoConfig
                    .md ?: 2
            )?.takeIf { AdSdkManager.instance.adReferenceStore.getAd(AdFormat.BANNER, it) == null }
        }
        // Reached when ready is already true or the AdView class cannot be loaded.
        null
    }

    private fun trackAdmobBanner() = runSafely {
        if (AdUtils.isClassLoadable("com.facebook.ads.AdView"))
            ReflectionSearch.findInstanceCached(
                AdObjectType.FACEBOOK_BANNER_ADMOB_VIEW,
                AdView::class.java,
                adNetworkParams.adRef,
                loadBannerConfig().fviewConfig.md
            )
    }

    override fun createLoader() = null

    private fun resolveMaxAd(): Any? = runSafely {
        // Recomputed on every call from the native check, so a value left by an earlier call is
        // overwritten before the view search reads it.
        adNetworkParams.ready =
            MaxAdHelper.isNativeAd(getParams().adRef)
        createFacebookBannerView()?.apply {
            // Finding an unregistered AdView marks the params ready and returns that view,
            // skipping the native search.
            adNetworkParams.ready = true
            return@runSafely this
        }
        // Native MAX ads, with the Facebook NativeAd class present, search for a NativeAd, again
        // with depth 2 as the default.
        if (adNetworkParams.ready && AdUtils.isClassLoadable("com.facebook.ads.NativeAd")) {
            ReflectionSearch.findInstanceCached(
                AdObjectType.FACEBOOK_NATIVE_OBJECT,
                NativeAd::class.java,
                adNetworkParams.adRef,
                loadBannerConfig().fnoConfig.md ?: 2
            )
        } else {
            // Non-native ads, or a missing NativeAd class, fall back to the raw reference.
            adNetworkParams.adRef
        }
    }

    /**
     * The cast throws if the registered banner object is not a FacebookBannerAdapter; the runSafely
     * callers wrap it.
     */
    private fun loadBannerConfig() =
        AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.FACEBOOK,
            AdFormat.BANNER
        ) as FacebookBannerAdapter

}
