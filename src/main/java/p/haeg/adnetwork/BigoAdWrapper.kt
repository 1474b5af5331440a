/*
 * Wraps a loaded ad for AdWrapperBase and answers its queries from two sources. The extractor
 * supplies the source name, format, VAST, unit config and view wrapper. mediatorExtraData supplies
 * the view group, ad unit id, creative id, size and mediator SDK. The ad is held as a weak
 * reference from construction; onAdLoaded forwards that reference to the extractor, and destroy
 * tears down the base, the reference, the mediator data and the extractor in turn.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BigoAdWrapper(
    ad: Any,
    private val classNames: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdInstanceInfo,
    private var extractor: BaseAdInfo<Any>,
    eventBus: EventBus,
) : AdWrapperBase(classNames, eventBus), MediatedAd {

    init {
        // A WeakReference means this wrapper alone does not keep the ad object reachable.
        setAdView(WeakReference(ad))
    }

    override fun getAdSource(objectToSearch: Any?): String {
        return extractor.getName().orEmpty()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.BIGO_ADS
    }

    override fun release() {
        extractor.release()
    }

    val adType: CreativeType?
        get() {
            return extractor.getFormat()
        }


    override fun getAdViewGroup(): ViewGroup? {
        return mediatorExtraData.getAdRef() as? ViewGroup
    }

    override val adUnitId: String get() {
        // Falls back to placementId when the mediator data has no ad unit id.
        return mediatorExtraData.getAdUnitId() ?: mediatorExtraData.placementId
    }

    fun getAdNetworkName(): String? {
        return extractor.getData() as? String
    }

    override fun getAdViewWrapper(): AdViewWrapper2<Any> {
        return extractor
    }

    /** The extractor hands the ad's VAST out as its bundle id. */
    override fun getVastContent(): String? = extractor.getBundleId()

    override fun getAdUnitConfig(): AdType2? {
        return extractor.getRefData()
    }

    fun getAdPlacement(): String? {
        return extractor.getData() as? String
    }

    fun getAdLabel(): String {
        return ""
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData.getCreativeId()
    }

    override val adSize: AdDimensions get() {
        return mediatorExtraData.getSizeInfoOrDefault(adFormat)
    }

    override val mediatorSdk: AdSdk get() {
        return mediatorExtraData.sdk
    }

    fun getEmptyResult(): Void? {
        return null
    }

    override fun onAdLoaded(data: Any?) {
        // The reference is forwarded only when one is set.
        getAdViewRef()?.let {
            extractor.setAdView(it)
        }
    }

    override fun destroy() {
        // The base teardown runs before the reference is cleared and the extractor is released.
        super<AdWrapperBase>.destroy()
        getAdViewRef()?.clear()
        setAdView(null)
        mediatorExtraData.clear()
        extractor.release()
    }
}
