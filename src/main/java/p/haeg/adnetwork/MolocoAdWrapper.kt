/*
 * Wraps a Moloco ad for a mediator. It answers source, ids, format, VAST content and view lookups
 * mostly by delegating to the metadata extractor and the mediator's instance info. The ad is kept
 * as a weak view reference from construction, handed to the extractor when the ad loads, and
 * cleared on release together with the instance info and the extractor.
 */
package p.haeg.adnetwork

import android.view.ViewGroup

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

internal class MolocoAdWrapper(
    ad: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdInstanceInfo,
    private val extractor: BaseAdInfo<Any>,
    eventBus: EventBus,
) : AdWrapperBase(classNameList, eventBus), MediatedAd {

    init {
        setAdView(WeakReference(ad))
    }

    override fun getAdSource(objectToSearch: Any?): String {
        // The extractor's name wins when it is non-empty. Otherwise the mediator's ad unit id for
        // Moloco is used, and an empty string if that is null too.
        return extractor.getName().orEmpty().ifEmpty {
            mediatorExtraData.getAdUnitIdForSdk(
                mediatorSdk,
                getAdSdk()
            ) ?: ""
        }
    }

    override fun getAdSdk(): AdSdk =
        AdSdk.MOLOCO
    override fun getCreativeId(): String? = mediatorExtraData.creativeId
    val adType: CreativeType?
        get() = extractor.getFormat()
    val placeholderAdUnit: String
        get() = ""
    val mediatorAdUnitId: String?
        get() = mediatorExtraData.adUnitId
    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk
    override fun getAdUnitConfig(): AdType2? = extractor.getRefData()
    /**
     * Falls back to the placement id when the mediator has no ad unit id.
     */
    override val adUnitId: String
        get() = mediatorExtraData.adUnitId ?: mediatorExtraData.placementId
    val textData: String?
        get() = extractor.getData() as? String
    val stringData: String?
        get() = extractor.getData() as? String

    /** The extractor hands the bid's VAST out as its data. */
    override fun getVastContent(): String? = textData
    override fun getAdViewGroup(): ViewGroup? = mediatorExtraData.getAdRef() as? ViewGroup

    fun getAdapterState(): BaseAdInfo<Any> = extractor

    override val adSize: AdDimensions get() {
        return AdDimensions(adFormat)
    }

    fun releaseExtractor() {
        extractor.release()
    }

    override fun onAdLoaded(eventData: Any?) {
        getAdViewRef()?.let {
            extractor.setAdView(it)
        }
    }

    override fun release() {
        super.release()
        getAdViewRef()?.clear()
        setAdView(null)
        mediatorExtraData.clear()
        extractor.release()
    }

    fun getNullResult() = null
}
