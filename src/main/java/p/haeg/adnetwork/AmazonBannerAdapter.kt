/*
 * Supplies the Amazon banner adapter with its ad object. Under MAX mediation it searches the ad
 * reference reflectively for a DTBAdResponse; otherwise it passes the reference through.
 * createAdapter builds an AmazonBannerAdapter2, and no loader is made.
 */
package p.haeg.adnetwork

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.AdSdk

class AmazonBannerAdapter(
    private val adNetworkParams: AdNetworkParams
) : BaseAdapter() {

    override fun createAdObject(): Any? {
        return when (getParams().mediatorExtraData.getSdk()) {
            AdSdk.MAX -> loadAmazonBid()
            else -> getParams().adRef
        }
    }

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AmazonBannerAdapter2 = AmazonBannerAdapter2(getParams())

    fun loadAmazonBid(): DTBAdResponse? {
        // The class check keeps DTBAdResponse from being touched when that class is absent.
        if (AdUtils.classExists("com.amazon.device.ads.DTBAdResponse")) {
            return ReflectionSearch.findInstanceCached(
                AdObjectType.UNCACHEABLE,
                DTBAdResponse::class.java,
                getParams().adRef,
                2
            )
        }
        return null
    }

    override fun createLoader() = null
}
