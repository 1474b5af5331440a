/*
 * Supplies what BaseAdapter asks for to track a myTarget interstitial: a controller from
 * MyTargetAdapterFactory, no loader, and an ad object. When the mediator is one of five listed
 * SDKs, the myTarget ad is found by cached reflection from the reference in the params; otherwise
 * that reference is used as is.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

internal class MyTargetInterstitialAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun createAdapter(): AdController {
        return MyTargetAdapterFactory().create(getParams())
    }

    override fun createAdObject(): Any? {

        return when (getParams().mediatorExtraData.mediatorSdk) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE,
                -> {
                createMyTargetAd()
            }
            else -> {
                getParams().adRef
            }
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }


    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    private fun createMyTargetAd(): Any? {
        // Returns null when the myTarget class cannot be loaded, or when the stored config is
        // missing or of another type.
        if (!AdUtils.isClassLoadable("com.my.target.common.BaseAd")) return null
        val conf =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.MYTARGET, AdFormat.INTERSTITIAL
            ) as? InterstitialConfig3 ?: return null

        return ReflectionSearch.findInstanceCached(
            AdObjectType.MYTARGET_INTERSTITIAL_OBJECT, BaseAd::class.java, getParams().adRef, conf.objDetails.md
        )
    }

}
