/*
 * Turns a loaded MAX native ad into an AdInstanceInfo and passes it to loadAd together with the
 * name of the network adapter behind it. When the load yields that adapter, the loader replaces
 * its tracker, response parser and adapter with the ones from the load task.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

internal class MaxNativeAdLoader(mediationParams: MediationParams) : AbstractAdLoader<MaxAd>(mediationParams) {

    override fun buildMetadata(nativeAd: MaxAd, extractedData: JSONObject?): AdContextHolder {
        // Holds only the ad unit id and the current adapter's SDK; extractedData is not used.
        return AdContextHolder(nativeAd.adUnitId, adAdapter.getAdSdk())
    }

    override fun handleAdLoaded(nativeAd: MaxAd) {

        val adInstanceInfo =
            AdInstanceInfo(
                AdSdk.MAX,
                nativeAd,
                AdFormat.NATIVE,
                nativeAd.adUnitId
            ).apply {
                // adUnitId is overwritten with the creative id, while auctionId takes the ad unit
                // id.
                this.adUnitId = nativeAd.creativeId
                auctionId = nativeAd.adUnitId
                bundle = MaxAdHelper.getCredentials(nativeAd)
                jsonData = MaxAdHelper.buildRevenueJson(nativeAd)
            }

        // With bidding set, the "adapter_class" entry in the credentials bundle wins; without a
        // bundle or that key, the name comes from the ad itself.
        val adapterClassname = if (bidding != null) {
            adInstanceInfo.bundle?.getString("adapter_class") ?: MaxAdHelper.getNetworkAdapterName(nativeAd)
        } else {
            MaxAdHelper.getNetworkAdapterName(nativeAd)
        }


        loadAd(nativeAd, adInstanceInfo, adapterClassname)
        // When the load gave an adapter, the tracker, parser and adapter are taken from its
        // components so later handling uses them.
        if (!isAdapterMissing(loadTask, adapterClassname)) {
            loadTask?.getAdPair()?.let { components ->
                tracker = components.first?.getNativeAdInfo()
                this.responseParser = components.first
                this.adAdapter = components.second
            }
        }
    }

    override fun getAdObject(): Any? {
        return null
    }
}
