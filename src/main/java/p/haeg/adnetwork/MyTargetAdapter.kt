/*
 * Supplies the ad object and a BannerAdapter3 for MyTarget banners, with no loader. Under MAX,
 * AdMob or GAM mediation it searches adRef for a MyTargetView, using the MyTarget banner config's
 * objDetails.md. Under other SDKs it returns adRef itself.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

internal class MyTargetAdapter(private val adNetworkParams: AdNetworkParams) :
    BaseAdapter() {

    override fun createAdObject() : Any? {
        val sdk = adNetworkParams.mediatorExtraData.sdk
        return when (sdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM ->  createMyTargetBanner()
            else -> adNetworkParams.adRef
        }
    }

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): BannerAdapter3 {
        return BannerAdapter3(adNetworkParams)
    }

    private fun createMyTargetBanner() : Any? {
        // This check comes first, so MyTargetView::class is never referenced when the MyTarget
        // library is absent; the method then returns null.
        if(AdUtils.isClassLoadable("com.my.target.ads.MyTargetView")){
            val configData =
                AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MYTARGET, AdFormat.BANNER) as BannerAdData2
            return ReflectionSearch.findInstanceCached(
                AdObjectType.MYTARGET_BANNER_OBJECT,
                MyTargetView::class.java,
                adNetworkParams.adRef,
                configData.objDetails.md
            )
        }
        return null
    }

    override fun createLoader(): Nothing? = null
}
