/*
 * Supplies the Vungle banner parts: no loader, an ad object chosen by mediator, and a
 * VungleBannerAd bridge built from the same params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class VungleBannerAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams

    override fun createLoader(): Nothing? = null

    override fun createAdObject(): Any? {
        // With MAX, AdMob or GAM mediation, the reference is wrapped as a base ad; any other
        // mediator gets the raw adRef.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> {
                VungleAdHelper
                    .createBaseAd(
                        adNetworkParams.adRef,
                        AdFormat.BANNER,
                        AdObjectType.VUNGLE_BANNER_OBJECT
                    )
            }

            else -> adNetworkParams.adRef
        }
    }

    override fun createAdapter(): AdBridge = VungleBannerAd(adNetworkParams)

}
