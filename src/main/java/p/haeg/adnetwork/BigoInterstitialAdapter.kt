/*
 * Finds the Bigo interstitial ad object behind a mediated placement and builds its bridge through
 * BigoAdapterFactory. For MAX, the interstitial bid response is fetched first: it sets
 * params.extraData and makes params active only when it exists. AdMob, GAM, AdMost and Gravite
 * skip that step, and other mediators get params.adRef unchanged. Both lookup paths return null
 * when Bigo's InterstitialAd class cannot be loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.InterstitialAd

internal class BigoInterstitialAdapter(
    private val params: AdNetworkParams
) :
    BaseAdapter() {
    override fun getParams() = params

    override fun createAdObject(): Any? {
        val adSdk = params.mediatorExtraData.getMediatorSdk()
        return when (adSdk) {
            AdSdk.MAX -> {
                createBigoObjectWithCheck()
            }

            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> {
                createBigoObject()
            }

            else -> {
                params.adRef
            }
        }
    }

    private fun createBigoObject(): Any? {
        // This check comes before any use of InterstitialAd::class.java below.
        if (!AdUtils.isClassLoadable("sg.bigo.ads.api.InterstitialAd")) {
            return null
        }
        return (AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.BIGO_ADS,
            AdFormat.INTERSTITIAL
        ) as BigoInterstitialAdapter2).obj.run {
            // Searches params.adRef for an InterstitialAd, using md from the registered Bigo
            // object.
            ReflectionSearch.findInstanceCached(
                AdObjectType.BIGO_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                params.adRef,
                md
            )
        }
    }

    private fun createBigoObjectWithCheck(): Any? {
        // Returning here leaves isActive and extraData as they were.
        if (!AdUtils.isClassLoadable("sg.bigo.ads.api.InterstitialAd")) {
            return null
        }
        val bidResponse = MaxAdHelper.getBidResponseForFormat(params.adRef, AdFormat.INTERSTITIAL)
        // These are set even if the search below finds nothing.
        params.isActive = bidResponse != null
        params.extraData = bidResponse

        return (AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.BIGO_ADS,
            AdFormat.INTERSTITIAL
        ) as BigoInterstitialAdapter2).obj.run {
            ReflectionSearch.findInstanceCached(
                AdObjectType.BIGO_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                params.adRef,
                md
            )
        }
    }

    override fun createAdapter(): AdBridge {
        return BigoAdapterFactory().create(params)
    }

    override fun createLoader(): Nothing? = null
}
