/*
 * Wraps a Yandex ad for a mediator. The ad is kept in a weak reference, creative data is read from
 * a BaseAdInfo extractor, and identifiers come from the mediator's AdInstanceInfo. onAdLoaded
 * passes the weakly held ad to the extractor. destroy tears down the base wrapper, clears the
 * reference, releases the extractor and clears the mediator data, while release frees only the
 * extractor.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class YandexAdAdapter(
    ad: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdInstanceInfo,
    private val extractor: BaseAdInfo<Any>,
    eventBus: EventBus
) : AdWrapperBase(classNameList, eventBus), MediatedAd {

    init {
        // Held weakly so the adapter does not keep the ad object alive; destroy drops it.
        setAdView(WeakReference(ad))
    }

    override fun getAdSdk(): AdSdk = AdSdk.YANDEX

    fun getDataText(): String? = extractor.getData() as? String

    fun getDataString(): String? = extractor.getData() as? String

    override fun getAdUnitConfig(): AdType2? = extractor.getRefData()

    fun getDataSource(): CreativeType? = extractor.getFormat()

    override val adSize: AdDimensions get() = AdDimensions(adFormat)
    override fun getAdSource(objectToSearch: Any?): String {
        // Example: when the extractor's name is null or empty, the mediator's ad unit id for
        // Yandex is used, and an empty string if that is null too.
        return extractor.getName().orEmpty().ifEmpty {
            mediatorExtraData.getAdUnitIdForSdk(mediatorSdk, getAdSdk()).orEmpty()
        }
    }

    override fun getCreativeId(): String? = mediatorExtraData.creativeId

    override val mediatorSdk: AdSdk get() = mediatorExtraData.mediatorSdk

    /**
     * placementId is used when adUnitId is null.
     */
    override val adUnitId: String get() = mediatorExtraData.adUnitId ?: mediatorExtraData.placementId

    fun getExtractor() = extractor

    override fun getAdViewGroup(): ViewGroup? {
        return mediatorExtraData.getAdRef() as? ViewGroup
    }

    fun getDefaultTag() = ""

    override fun onAdLoaded(data: Any?) {
        getAdViewRef()?.also { extractor.setAdView(it) }
    }

    override fun destroy() {
        super<AdWrapperBase>.destroy()
        getAdViewRef()?.clear()
        setAdView(null)
        extractor.release()
        mediatorExtraData.clear()
    }

    override fun release() {
        extractor.release()
    }

    fun getEmptyVoid(): Void? = null
}
