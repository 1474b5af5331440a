/*
 * Wraps an in-app bidding result as a banner ad wrapper that reports the Amazon SDK and HTML
 * media. The creative source and bid id are looked up again through AmazonBidResolver on each
 * call. Unit id, creative id, size and mediator SDK come straight from the mediator's extra data,
 * with an empty string, a default banner size or NONE when that data is null.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

internal class AmazonBiddingAdapter(
    private val inAppBidding: InAppBidding,
    private val amazonConfig: AdConfigHolder,
    private val mediatorExtraData: AdInstanceInfo?,
    eventBus: EventBus?
) : AdWrapperBase(null, eventBus) {

    override fun getAdSource(objectToSearch: Any?): String? {
        // Yields an empty string rather than null when no bid is found.
        return AmazonBidResolver.fetchBidFromExtra(inAppBidding, mediatorExtraData)?.crid ?: ""
    }

    override fun getAdSdk(): AdSdk = AdSdk.AMAZON

    override fun getMediaType(): AdMediaType = AdMediaType.HTML

    override fun getAdViewGroup(): ViewGroup? = mediatorExtraData?.adRef as? ViewGroup

    override val adUnitId: String get() = mediatorExtraData?.placementId ?: ""

    fun getBidId(): String? {
        return AmazonBidResolver.fetchBidFromExtra(inAppBidding, mediatorExtraData)?.bidId ?: ""
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData?.creativeId
    }

    override val adSize: AdDimensions get() {
        return mediatorExtraData?.getSizeInfoOrDefault(AdFormat.BANNER)
            ?: AdDimensions(AdFormat.BANNER)
    }

    override val mediatorSdk: AdSdk get() {
        return mediatorExtraData?.sdk ?: AdSdk.NONE
    }

    fun isParamsBlank(params: AdContextHolder?): Boolean = params?.tag.isNullOrBlank()

    /**
     * The hierarchy listener is detached only when the bidding object is itself a ViewGroup; the
     * extra data is cleared after the base teardown.
     */
    override fun destroy() {
        (inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null)
        super.destroy()
        mediatorExtraData?.clear()
    }

    override fun onAdLoaded(data: Any?) = Unit

    fun getLoadResult(): Any? = null

    fun getRenderResult(): Any? = null

    fun getCloseResult(): Any? = null

    fun onPause() = Unit
}
