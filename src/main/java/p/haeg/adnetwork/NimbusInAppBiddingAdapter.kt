/*
 * Wraps an in-app bidding result as a mediated ad reported under AdSdk.NIMBUS. Content, VAST,
 * media type and ad source come from the NimbusBidData extractor, while placement, container,
 * size, mediator SDK and creative id come from the optional mediator AdInstanceInfo, with a
 * fallback for each when it is null. On load, the InAppBidding object is handed to the extractor
 * as a weak view reference, and destroy clears the mediator info after the base cleanup.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class NimbusInAppBiddingAdapter(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: NimbusBidData,
    private val mediatorExtraData: AdInstanceInfo?,
    private val nativeFormatClass: AdType2?,
    eventBus: EventBus?,
) : AdWrapperBase(null, eventBus), MediatedAd {
    /**
     * objectToSearch is not read; the source is the bid's crid.
     */
    override fun getAdSource(objectToSearch: Any?): String {
        return dataExtractor.getCrid()
    }

    fun getAdContent(): String? {
        return getDataSource()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.NIMBUS
    }

    override val adUnitId: String get() {
        return mediatorExtraData?.placementId.orEmpty()
    }

    fun getDataSource(): String? {
        return dataExtractor.getHtml()
    }

    override fun getMediaType(): AdMediaType {
        return dataExtractor.getCreativeType()
    }

    fun getAdContainer(): ViewGroup? {
        // Null unless the mediator's reference is a ViewGroup.
        return mediatorExtraData?.adRef as? ViewGroup
    }

    override fun getVastContent(): String? {
        return dataExtractor.getVast()
    }

    fun prepare() {
    }

    fun getDataExtractor(): NimbusBidData {
        return dataExtractor
    }

    override fun getAdUnitConfig(): AdType2? = nativeFormatClass

    fun getExtraInfo(): Void? {
        return null
    }

    /**
     * Without mediator info the size falls back to a default banner AdDimensions.
     */
    override val adSize: AdDimensions get() {
        return mediatorExtraData?.getSizeInfoOrDefault(AdFormat.BANNER)
            ?: AdDimensions(AdFormat.BANNER)
    }

    /**
     * AdSdk.NONE stands for the case with no mediator info.
     */
    override val mediatorSdk: AdSdk get() {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }

    /**
     * Base cleanup runs first, then the mediator info is cleared.
     */
    override fun destroy() {
        super<AdWrapperBase>.destroy()
        mediatorExtraData?.clear()
    }

    fun isAdReady(): Boolean {
        return false
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData?.creativeId
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The weak reference lets the extractor reach the bidding object without keeping it alive.
        dataExtractor.setAdView(WeakReference(inAppBidding))
    }
}
