/*
 * Adapts a Pangle native ad for the engine. createAdObject yields the PAGNativeAd, and
 * createLoader wraps it together with its ad type and a JSON mapper; no separate adapter is built.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData

internal class PangleNativeAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams

    override fun createAdapter() = null

    override fun createAdObject(): Any? {
        // Under ADMOB, GAM or MAX mediation, the PAGNativeAd is searched for up to depth 3 inside
        // adRef; other mediators use adRef as it is.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX -> createPangleNativeAd()

            else -> adNetworkParams.adRef
        }
    }

    private fun createPangleNativeAd(): Any? {
        // Without the Pangle SDK on the classpath, no search is attempted.
        if (!AdUtils.isClassLoadable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            return null
        }

        // The cast throws if the adapter object is not a PangleNativeAdapter2; the exception ends
        // the method before the search runs.
        AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.PANGLE, AdFormat.NATIVE) as PangleNativeAdapter2

        return ReflectionSearch.findInstanceCached(
            AdObjectType.PANGLE_NATIVE_OBJECT,
            PAGNativeAd::class.java,
            adNetworkParams.adRef,
            3
        )
    }

    override fun createLoader(): AdPair {
        var wrapper: PangleAdWrapper? = null

        (getAdObject() as? PAGNativeAd)?.run {
              // A null nativeAdData counts as non-video and maps to NATIVE_AD.
              val nativeAdData = nativeAdData
              val isVideo = nativeAdData?.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo
              val adType = if (isVideo) {
                  AdType2.NATIVE_VAST
              } else {
                  AdType2.NATIVE_AD
              }
              wrapper = PangleAdWrapper(
                  adNetworkParams.mediatorExtraData,
                  adType,
                  AdFormat.NATIVE,
                  PangleNativeAd(this),
                  null,
                  adNetworkParams.eventBus
              )
            return AdPair(PagNativeAdJsonMapper(), wrapper)
        }

        // Any object that is not a PAGNativeAd yields an empty pair with neither mapper nor
        // wrapper.
        return AdPair(null, null)
    }
}
