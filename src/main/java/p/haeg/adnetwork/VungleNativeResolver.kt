package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class VungleNativeResolver(
    val params: AdNetworkParams
) : BaseAdapter() {
    override fun getParams() = params


    override fun createLoader(): UnifiedAdapter? {
        // Native requests read the separate native object through the markup parser; otherwise the
        // Vungle data reads the main ad object. Both are held weakly, so they do not keep the ad
        // alive.
        val baseAdInfo: BaseAdInfo = if (params.isNativeRequested) {
            AdMarkupParser(AdFormat.NATIVE).also { it.setAdView(WeakReference(params.nativeAdObject)) }
        } else {
            VungleAdData(AdFormat.NATIVE).also { it.setAdView(WeakReference(params.adRef)) }
        }
        return UnifiedAdapter(
            DefaultAdBridge(),
            VungleAdWrapper(
                scope = scope,
                adState = null,
                mediatorParams = params.mediatorExtraData,
                adFormat = AdFormat.NATIVE,
                baseAdInfo = baseAdInfo,
                eventBus = params.eventBus,
            )
        )
    }

    override fun createAdObject(): Any? {
        return when (params.mediatorExtraData.sdk) {
            AdSdk.MAX -> {
                MaxAdHelper.getBidResponse(params.adRef)?.let {
                    params.isFound = true
                    params.updateAdObject(it)
                } ?: run {
                    params.isFound = false
                    params.updateAdObject(null)
                }
                // Built from params.adRef after the update, so a missing bid response passes
                // null.
                VungleAdHelper.createBaseAd(
                    params.adRef,
                    AdFormat.NATIVE,
                    AdObjectType.VUNGLE_NATIVE_OBJECT
                )
            }

            AdSdk.ADMOB, AdSdk.GAM -> {
                // AdMob and GAM never carry a bid response here, so the object is cleared before
                // the base ad is built.
                params.isFound = false
                params.updateAdObject(null)
                VungleAdHelper.createBaseAd(
                    params.adRef,
                    AdFormat.NATIVE,
                    AdObjectType.VUNGLE_NATIVE_OBJECT
                )
            }

            else -> params.adRef
        }
    }

    override fun createAdapter(): Nothing? = null

}
