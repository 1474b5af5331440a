/*
 * Supplies BaseAdapter with the Facebook interstitial pieces: a FacebookInterstitialWrapper
 * adapter, no loader, and an ad object that depends on the mediator. Under MAX, ADMOST or GRAVITE,
 * the Facebook InterstitialAd is found by a cached reflection search starting from the mediator's
 * ad reference. Any other mediator gets that reference as is.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

class FacebookInterstitialAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST -> {
                createFacebookInterstitial()
            }

            AdSdk.GRAVITE -> {
                createFacebookInterstitial()
            }

            else -> {
                adNetworkParams.adRef
            }
        }
    }


    override fun createAdapter(): FacebookInterstitialWrapper {
        return FacebookInterstitialWrapper(adNetworkParams)
    }

    fun createFacebookInterstitial(): Any? {
        // Returns null when the Facebook InterstitialAd class can't be loaded, so the config
        // lookup and search never run without it.
        if (!AdUtils.isClassLoadable("com.facebook.ads.InterstitialAd")) {
            return null
        }
        // This cast throws if the registered Facebook interstitial config is not an
        // InterstitialConfig5.
        val facebookInterstitialConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.FACEBOOK,
                AdFormat.INTERSTITIAL
            ) as InterstitialConfig5
        return ReflectionSearch.findInstanceCached(
            AdObjectType.FACEBOOK_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.adRef,
            facebookInterstitialConfig.maxAdViewDetails.md
        )
    }

    override fun createLoader(): Nothing? = null
}
