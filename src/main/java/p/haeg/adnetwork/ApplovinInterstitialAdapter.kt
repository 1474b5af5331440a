/*
 * Interstitial adapter for AppLovin ads. Its controller comes from AppLovinInterstitialFactory,
 * while the raw ad object is found according to the mediator that served the ad. Under ADMOB,
 * ADMOST or GRAVITE, the object is searched by reflection inside Google's AppLovin mediation
 * adapter or taken as the AppLovinSdk instance. Under LEVELPLAY it is reached by walking listener
 * maps, and otherwise adRef is returned unchanged. Reflection settings come from the AppLovin
 * interstitial config held by AdSdkManager2.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

internal class ApplovinInterstitialAdapter(private val adNetworkParams: AdNetworkParams) :
    BaseAdapter() {
    override fun createAdapter(): AdController {
        return AppLovinInterstitialFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {

        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getAdMobInterstitial()
            }

            AdSdk.LEVELPLAY -> {
                getLevelPlayInterstitial()
            }

            else -> {
                adNetworkParams.adRef
            }
        }
    }

    private fun getAdMobInterstitial(): Any? {
        // Google's AppLovin mediation adapter: the ad object is looked up by reflection
        val gadAdapterInterstitialAdDetail = "AppLovinMediationAdapter"

        // An adUnitId naming the Google mediation adapter selects the reflective search. Any other
        // value falls back to the AppLovinSdk singleton for the app context, or to null when no
        // context is available.
        if (adNetworkParams.adUnitId.contains(gadAdapterInterstitialAdDetail)) {
            if (AdUtils.isClassLoadable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                // 7 is used when no AppLovin config object is available.
                return ReflectionSearch.findInstanceCached(
                    AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT_FROM_GOOGLE_MEDIATION,
                    AppLovinMediationAdapter::class.java,
                    adNetworkParams.adRef,
                    findAppLovinInstance()?.genericAdapterConfig?.md ?: 7
                )
            }
        } else if (AdUtils.isClassLoadable("com.applovin.sdk.AppLovinSdk")) {
            MibeFen.getContext()
                ?.let { context -> return AppLovinSdk.getInstance(context) }
        }
        return null
    }

    private fun getLevelPlayInterstitial(): Any? {
        // find the AppLovin adapter inside the LevelPlay smash and take its listener for this auction id,
        // unwrap that listener's weak reference to reach the loading AppLovin adapter,
        // then unwrap the first of that adapter's interstitial listeners
        val ironSmash = LevelPlayAdHelper.getCachedObjectOrLoad()

        val abstractAdapterRef = ReflectionSearch.findAdapterByProvider(
            ironSmash, "AppLovin",
            findAppLovinInstance()?.lpAdapterConfig?.md ?: 10
        )

        // Maps auction ids to listener wrappers; only the wrapper for this ad's auctionId is used,
        // and a missing entry makes the whole chain yield null.
        val mInterstitialListenerByAdId = abstractAdapterRef?.let {
            ReflectionUtils.getFieldValue(
                it.value, "mZoneIdToInterstitialSmashListener",
                Any::class.java
            ) as Map<*, *>?
        }
        val interstitialListenerWrapper =
            mInterstitialListenerByAdId?.filterKeys { it == adNetworkParams.mediatorExtraData.auctionId }?.values?.firstOrNull()
        val loadIs = interstitialListenerWrapper?.let { LevelPlayAdHelper.extractWeakReferent(it) }
        val loadApplovinAdapter =
            loadIs?.let { ReflectionSearch.findAdapterByProvider(it, "AppLovin", 1) }?.value
        val mZoneIdToAppLovinInterstitialListener = loadApplovinAdapter?.let {
            ReflectionUtils
                .getFieldValue(
                    it,
                    "mZoneIdToAppLovinInterstitialListener", Map::class.java
                )
        }

        val loadInterstitial =
            mZoneIdToAppLovinInterstitialListener?.values?.firstOrNull()
        // Returns null if any reflective step along the way finds nothing.
        return LevelPlayAdHelper.extractWeakReferent(loadInterstitial)
    }

    private fun findAppLovinInstance(): AdNetworksConfig? =
        AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.APPLOVIN,
            AdFormat.INTERSTITIAL
        ) as? AdNetworksConfig

    /**
     * This adapter supplies no loader; createAdapter and createAdObject do its work.
     */
    override fun createLoader(): Nothing? {
        return null
    }

    override fun getParams(): AdNetworkParams = adNetworkParams
}
