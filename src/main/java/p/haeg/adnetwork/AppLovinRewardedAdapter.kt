/*
 * Supplies the object that stands for the AppLovin rewarded ad, choosing how to find it by the
 * mediating SDK in the params. Under AdMob, GAM, AdMost or Gravite it looks for an
 * AppLovinMediationAdapter reachable from adRef, else takes the AppLovinSdk singleton. Under
 * LevelPlay it walks from the LevelPlay bridge through two listener fields to an inner AppLovin
 * listener. Any other mediator gets adRef unchanged. Reflection depths come from the AppLovin
 * config with fixed defaults.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.ironsource.mediationsdk.AbstractAdapter

class AppLovinRewardedAdapter(
    private val adNetworkParams: AdNetworkParams
) : BaseAdapter() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdController =
        RewardedAdFactory2().createAd(adNetworkParams)

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> {
                getApplovinAdObject()
            }

            AdSdk.LEVELPLAY -> {
                getLevelPlayAdObject()
            }

            else -> adNetworkParams.adRef
        }
    }

    /**
     * This adapter supplies no loader.
     */
    override fun createLoader() = null

    private fun getApplovinAdObject(): Any? {
        return when {
            // Needs both an adUnitId naming the mediation adapter and a loadable class; the search
            // depth is the config's md, else 7.
            adNetworkParams.adUnitId.contains("AppLovinMediationAdapter") && AdUtils.isClassLoadable("com.google.ads.mediation.applovin.AppLovinMediationAdapter") -> {
                ReflectionSearch.findInstanceOrNull(
                    AppLovinMediationAdapter::class.java,
                    adNetworkParams.adRef,
                    getConfig()?.genericAdapterConfig?.md ?: 7
                )
            }

            // Reached only when the first branch does not apply; it needs a non-null context for
            // getInstance.
            AdUtils.isClassLoadable("com.applovin.sdk.AppLovinSdk") && MibeFen.getContext() != null -> {
                AppLovinSdk.getInstance(MibeFen.getContext())
            }

            else -> null
        }
    }

    private fun getLevelPlayAdObject(): Any? {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) return null
        // The first scan searches the bridge for an adapter whose provider is AppLovin, at depth
        // lpAdapterConfig md or 10.
        val bridge = LevelPlayAdHelper.getCachedObjectOrLoad()

        // Level 1: Standard scan
        var adapter: ReflectionResult<AbstractAdapter>?
        adapter = ReflectionSearch.findAdapterByProvider(
            bridge, "AppLovin", getConfig()?.lpAdapterConfig?.md ?: 10
        )

        // Level 2: Deep Scan (AppLovin specific)
        if (adapter != null) {
            // The deeper chain reads mRewardedVideoSmashListener, unwraps its weak referent, and
            // finds the AppLovin adapter at depth 1. It then reads mAppLovinRewardedVideoListener
            // and returns that field's referent.
            val holder = ReflectionUtils.getOwnFieldValue(
                adapter.getObject(),
                "mRewardedVideoSmashListener",
                Any::class.java
            )

            if (holder != null) {
                val weakRef = LevelPlayAdHelper.extractWeakReferent(holder)
                val smashAdapter = weakRef?.let {
                    ReflectionSearch.findAdapterByProvider(
                        it, "AppLovin", 1
                    )
                }
                val adLoadListener = smashAdapter?.getObject()?.let { smashAdapter1 ->
                    ReflectionUtils.getOwnFieldValue(
                        smashAdapter1,
                        "mAppLovinRewardedVideoListener",
                        Any::class.java
                    )
                }
                if (adLoadListener != null) {
                    return LevelPlayAdHelper.extractWeakReferent(adLoadListener)
                }
            }

        }

        // Any null step in the chain ends here, so the result is whatever extractWeakReferent
        // gives for null.
        return LevelPlayAdHelper.extractWeakReferent(null)
    }

    /**
     * Looks the config up under the INTERSTITIAL format; the safe cast gives null when the stored
     * object is not an AdNetworksConfig.
     */
    private fun getConfig(): AdNetworksConfig? {
        return AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.APPLOVIN, AdFormat.INTERSTITIAL
        ) as? AdNetworksConfig
    }
}
