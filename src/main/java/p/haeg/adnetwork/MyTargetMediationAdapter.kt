/*
 * Native-ad loader for one SDK, built on AbstractAdLoader. When an ad loads, it is wrapped in
 * AdInstanceInfo with its ad source also used as the auction id. AdNetworkAdapterFactory then
 * turns that info into a load task, and only a task with an adapter replaces the current parser
 * and adapter. Metadata pairs the same ad source with the SDK of whichever adapter is current.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd
import org.json.JSONObject

class MyTargetMediationAdapter(mediationParams: MediationParams) :
    AbstractAdLoader<NativeAd>(mediationParams) {

    override fun handleAdLoaded(ad: NativeAd) {
        val nativeAd = ad as NativeAd
        onNativeAdLoaded(nativeAd)
    }

    override fun buildMetadata(
        ad: NativeAd,
        extractedData: JSONObject
    ): AdContextHolder {
        val nativeAd = ad as NativeAd
        return buildNativeMetadata(nativeAd, extractedData)
    }

    /**
     * A null ad or a null adSource gives an empty string, so AdInstanceInfo and the auction id
     * then get empty text.
     */
    private fun getAdSource(ad: NativeAd?): String = ad?.adSource.orEmpty()

    private fun onNativeAdLoaded(ad: NativeAd) {
        val adInfo = AdInstanceInfo(AdSdk.MYTARGET, ad, AdFormat.NATIVE, getAdSource(ad))
        adInfo.setAuctionId(getAdSource(ad))
        loadTask = AdNetworkAdapterFactory.createAdapter(
            createAdRequest(
                ad,
                adInfo,
                "MyTargetMediationAdapter"
            )
        )
        // The pair is taken only when the load gave an adapter; otherwise the current parser and
        // adapter are kept.
        if (!isAdapterMissing(loadTask, "MyTargetMediationAdapter")) {
            // The first item of the pair becomes the response parser and the second becomes the ad
            // adapter.
            loadTask?.getAdPair()?.let { adPair ->
                responseParser = adPair.first
                adAdapter = adPair.second
            }
        }
    }

    /**
     * The SDK in the holder is null while no adapter has been set.
     */
    private fun buildNativeMetadata(ad: NativeAd, extractedData: JSONObject): AdContextHolder {
        return AdContextHolder(getAdSource(ad), adAdapter?.getAdSdk())
    }

    override fun getAdObject(): Any? {
        return null
    }
}
