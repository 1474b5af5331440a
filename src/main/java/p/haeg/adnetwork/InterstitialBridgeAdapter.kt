/*
 * Adapter that creates a PangleInterstitialAdapter2 and locates the Pangle interstitial object
 * behind whichever mediation SDK the params name. For ADMOB, GAM, MAX, ADMOST and GRAVITE it
 * searches adRef by reflection for a PAGInterstitialAd. For LEVELPLAY it walks from the cached
 * LevelPlay object through the Pangle adapter, a listener map, a weak referent, a BaseAdAdapter
 * and an AbstractAdapter to a second listener map. Any other SDK gets adRef directly. Each path
 * returns null when a required class is not loadable or a step finds nothing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

class InterstitialBridgeAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun createAdapter(): PangleInterstitialAdapter2 {
        return PangleInterstitialAdapter2(getParams())
    }


    override fun createLoader(): Nothing? {
        return null
    }

    fun getFirstMapValue(abstractAdapter: AbstractAdapter, propertyName: String): Any? {
        // Returns the first value in the map's iteration order. The result is null when the lookup
        // yields no map or the map is empty.
        val map = ReflectionUtils.getOwnFieldValue(abstractAdapter, propertyName, Map::class.java)
        return when {

            map == null -> null
            else -> map.values.firstOrNull()
        }
    }


    override fun createAdObject(): Any? {
        return when (getParams().mediatorExtraData.sdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> getPangleAd()
            AdSdk.LEVELPLAY -> getLevelPlayAd()
           else -> getParams().adRef
        }

    }

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    fun getPangleAd(): Any? {
        return when {
            // Checking the class first means PAGInterstitialAd is only referenced when it is on
            // the classpath.
            AdUtils.isClassLoadable("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd") -> {
                // Fails with a ClassCastException if the registered config is not a
                // PangleInterstitialAdapter.
                val config = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as PangleInterstitialAdapter
                ReflectionSearch.findInstanceOrNull(PAGInterstitialAd::class.java, adNetworkParams.adRef, config.googleObject.md)
            }
            else -> {
                return null
            }
        }
    }

    // Follows the Pangle adapter loaded by LevelPlay down to its interstitial ad listener
    fun getLevelPlayAd(): Any? {
        return when {
            AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter") && AdUtils.isClassLoadable("com.ironsource.mediationsdk.AbstractAdapter")-> {
                // The search looks for the adapter whose provider is "Pangle", starting from the
                // cached LevelPlay object.
                val adapterHolder = ReflectionSearch.findAdapterByProvider(LevelPlayAdHelper.getCachedObjectOrLoad(), "Pangle", 0)
                adapterHolder?.let {
                    val adapter = it.getObject()
                    // When the slot map holds several listeners, only the first one is followed.
                    val listener = getFirstMapValue(adapter, "mSlotIdToInterstitialListener")
                    listener?.let {
                        // The listener holds a weak reference, and its referent is where the
                        // search continues.
                        val referent = LevelPlayAdHelper.extractWeakReferent(listener)
                        val baseAdAdapter = ReflectionSearch.findInstanceOrNull(BaseAdAdapter::class.java, referent, 0)
                        baseAdAdapter?.let {
                            val abstractAdapter = ReflectionSearch.findInstanceOrNull(AbstractAdapter::class.java, baseAdAdapter, 0)
                            abstractAdapter?.let {
                                // The first value of this second map is the result of the whole
                                // chain.
                                val interstitialAdListener = getFirstMapValue(it, "mSlotIdToInterstitialAdListener")
                                interstitialAdListener
                            }
                        }
                    }
                }
            }
            else -> null
        }
    }

}
