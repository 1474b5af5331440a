/*
 * Supplies the rewarded ad object according to the mediator SDK. ADMOB, GAM and MAX get a
 * BidMachine ad found from adRef. LEVELPLAY and IRONSOURCE go through a reflective search of
 * LevelPlay's cache. Any other mediator gets adRef unchanged. No loader is created, and the
 * adapter comes from AdDataFactory.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd
import p.haeg.adnetwork.AdUtils.isClassLoadable

internal class RewardedAdNetwork(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController? {
        return AdDataFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX -> {
                BidMachineAdHelper.getBidMachineAd(
                    AdFormat.REWARDED,
                    adNetworkParams.adRef
                )
            }

            AdSdk.LEVELPLAY,
            AdSdk.IRONSOURCE -> {
                loadLevelPlayAd()
            }

            else -> adNetworkParams.adRef
        }
    }

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    private fun loadLevelPlayAd(): Any? {
        if (!isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null
        if (!isClassLoadable("io.bidmachine.BidMachineAd")) return null

        // A null adId makes the filter below reject every entry.
        val adId = LevelPlayAdHelper.getMatchingLevelPlayAdInfo(adNetworkParams.adRef)?.adId

        // The final let runs on a null chain too, so findInstanceOrNull may be given a null
        // adapter.
        return MapSearchUtils.findFirstOf(
            LevelPlayAdHelper.getCachedObjectOrLoad(),
            adId,
            0
        )?.value?.let{ objects ->
            (objects as Map<*, *>).filter { entry ->
                val valueClass = entry.key.toString()
                // An entry is kept only if its key string contains both adId and
                // "rewardedVideo-BidMachine" and its value loaded successfully; the first kept
                // value's adapter details are then searched.
                adId != null && (valueClass.contains(adId)) && valueClass.contains("rewardedVideo-BidMachine") &&
                    LevelPlayAdHelper.isLoadedSuccessfully(entry.value)
            }.values.firstOrNull()?.let { wrapper ->
                LevelPlayAdHelper.getAdapterDetailsForWrapper(wrapper)
            }
        }.let{ adapter ->
            ReflectionSearch.findInstanceOrNull(BidMachineAd::class.java, adapter, 9)
        }
    }

}
