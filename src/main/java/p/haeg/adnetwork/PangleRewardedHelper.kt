/*
 * Resolves the Pangle rewarded ad object behind a mediated ad by reflection and supplies
 * PangleRewardedAdapter2 as its controller. Google, MAX, AdMost and Gravite mediators search the
 * ad reference for a PAGRewardedAd, to a depth taken from the Pangle rewarded config. LevelPlay
 * and IronSource walk from the cached LevelPlay object through the Pangle adapter's listener maps.
 * Other mediators get the raw ad reference, and a missing library class gives null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

internal class PangleRewardedHelper(
    override val adNetworkParams: AdNetworkParams,
) : AdDataHolder() {

    override fun resolveAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> findPangleRewardedAd()
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> findSlotListener()
            else -> adNetworkParams.adRef
        }
    }

    override fun createNetworkAdapter(): PangleRewardedAdapter2 = PangleRewardedAdapter2(adNetworkParams)

    override fun getNullResult(): Nothing? = null

    fun findSlotListener(): Any? =
        when {
            AdUtils.isClassLoadable(
                "com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter",
            )
                    && AdUtils.isClassLoadable(
                "com.ironsource.mediationsdk.AbstractAdapter",
            ) -> {
                // Finds the adapter with provider "Pangle" at depth 0 under the cached LevelPlay
                // object. A null result there makes the whole branch null.
                val reflectResult = ReflectionSearch.findAdapterByProvider(
                    LevelPlayAdHelper.getCachedObjectOrLoad(),
                    "Pangle", 0,
                )
                reflectResult?.let {
                    // Takes the first listener in the slot-id map and unwraps it from its weak
                    // reference. It then searches that listener for a BaseAdAdapter, and that
                    // adapter for an AbstractAdapter, each at depth 0.
                    getFirstReflectedValue(it.getObject() as AbstractAdapter, "mSlotIdToRewardedVideoListener")?.let { mediationRewardedVideoListener ->
                        val listener = LevelPlayAdHelper.extractWeakReferent(mediationRewardedVideoListener)
                        val adapterRef = ReflectionSearch.findInstanceOrNull(
                            BaseAdAdapter::class.java,
                            listener, 0,
                        )?.let {
                            ReflectionSearch.findInstanceOrNull(
                                AbstractAdapter::class.java,
                                it, 0,
                            )
                        }
                        adapterRef?.let {
                            // The inner adapter's first rewarded-ad listener is the result; a null
                            // at any step yields null.
                            getFirstReflectedValue(it, "mSlotIdToRewardedVideoAdListener")
                        }
                    }
                }
            }

            else -> null
        }

    fun findPangleRewardedAd(): Any? =
        when {
            !AdUtils.isClassLoadable(
                "com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd",
            ) -> {
                null
            }

            else -> {
                // The cast throws ClassCastException if the stored config is not a
                // PangleRewardedAdapter.
                val config: AdNetworkConfig11 =
                    AdSdkManager2.getDefaultInstance().getAdapterObject(
                        AdSdk.PANGLE,
                        AdFormat.REWARDED,
                    ) as PangleRewardedAdapter
                // MAX uses the maxObject depth and cache type. Every other mediator reaching here
                // (AdMob, GAM, AdMost, Gravite) uses the Google ones.
                val (objectType, maxDepth) =
                    if (adNetworkParams.mediatorExtraData.mediatorSdk == AdSdk.MAX) {
                        AdObjectType.PANGLE_MAX_OBJECT to config.maxObject.md.toInt()
                    } else {
                        AdObjectType.PANGLE_GOOGLE_OBJECT to config.googleObject.md.toInt()
                    }
                ReflectionSearch.findInstanceCached(
                    objectType,
                    PAGRewardedAd::class.java,
                    adNetworkParams.adRef,
                    maxDepth,
                )
            }
        }

    /**
     * Reads the named Map field of the adapter and returns its first value, or null when the
     * field, the map or its entries are missing.
     */
    fun getFirstReflectedValue(
        abstractAdapter: AbstractAdapter,
        propertyName: String,
    ) = ReflectionUtils.getOwnFieldValue(abstractAdapter, propertyName, Map::class.java)
        ?.values
        ?.firstOrNull()
}
