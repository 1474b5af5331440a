/*
 * Resolves a Vungle native ad served inside a mediator. For MAX, createAdObject records in
 * params.isActive and extraData whether a bid response exists; for MAX, AdMob and GAM it builds
 * the base ad from adRef. createLoader then pairs a VungleNativeDataExtractor with a
 * VungleAdWrapper. That wrapper holds an AdMarkupParser over the stored data when active, or
 * VungleAdData over adRef otherwise. No adapter is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class VungleNativeResolver(
    private val params: AdNetworkParams
) : BaseAdapter() {
    override fun getParams() = params


    override fun createLoader(): AdPair? {
        // isActive and extraData are whatever createAdObject last set; both info types hold their
        // view only through a WeakReference.
        val baseAdInfo: BaseAdInfo<Any> = if (params.isActive) {
            AdMarkupParser(AdFormat.NATIVE).also { it.setAdView(WeakReference(params.extraData)) }
        } else {
            VungleAdData(AdFormat.NATIVE).also { it.setAdView(WeakReference(params.adRef)) }
        }
        return AdPair(
            VungleNativeDataExtractor(),
            VungleAdWrapper(
                getAdObject(),
                null,
                params.mediatorExtraData,
                AdFormat.NATIVE,
                baseAdInfo,
                params.eventBus,
            )
        )
    }

    override fun createAdObject(): Any? {
        return when (params.mediatorExtraData.sdk) {
            AdSdk.MAX -> {
                MaxAdHelper.getBidResponse(params.adRef)?.let {
                    params.isActive = true
                    params.extraData = it
                } ?: run {
                    params.isActive = false
                    params.extraData = null
                }
                // Built from params.adRef after the update, so a missing bid response passes
                // null.
                VungleAdHelper.createBaseAd(
                    params.adRef,
                    AdFormat.NATIVE,
                    AdObjectType.VUNGLE_NATIVE_OBJECT
                )
            }

            // AdMob and GAM store no bid response, so both fields are reset and createLoader takes
            // the VungleAdData path.
            AdSdk.ADMOB, AdSdk.GAM -> {
                params.isActive = false
                params.extraData = null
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
