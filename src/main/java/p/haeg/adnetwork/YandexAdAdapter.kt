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
        // Held weakly so the adapter does not keep the ad object alive; clearAd drops it.
        this.adViewRef = WeakReference(ad)
    }

    override fun getAdSdk(): AdSdk = AdSdk.YANDEX

    /**
     * Both text getters yield null unless the extractor data is a String.
     */
    override fun getDataText(): String? = extractor.getData() as? String

    override fun getDataString(): String? = extractor.getData() as? String

    override fun getAdUnitConfig(): AdType2? = extractor.getRefData()

    override fun getDataSource(): CreativeType? = extractor.getFormat()

    override val adSize: AdDimensions get() = AdDimensions(adFormat)
    override fun getAdSource(objectToSearch: Any?): String {
        // The extractor name wins; when empty, the creative id from the mediator data is used, or
        // an empty string.
        return extractor.getName().orEmpty().ifEmpty {
            mediatorExtraData.getCreativeIdForSdk(mediatorSdk, getAdSdk()).orEmpty()
        }
    }

    override fun getCreativeId(): String? = mediatorExtraData.creativeId

    override val mediatorSdk: AdSdk get() = mediatorExtraData.mediatorSdk

    override val adUnitId: String get() = mediatorExtraData.adUnitId

    override fun getExtractor() = extractor

    override fun getAdViewGroup(): ViewGroup? {
        return mediatorExtraData.getAdRef() as? ViewGroup
    }

    override fun getDefaultTag() = ""

    override fun onAdLoaded(data: Any?) {
        // Tag search runs only while the weak reference object is still held.
        adViewRef?.also { extractor.setAdView(it) }
    }

    override fun clearAd() {
        // Releases the extractor and clears the mediator data, so this adapter is not meant to be
        // used afterwards.
        super.clearAd()
        adViewRef?.clear()
        adViewRef = null
        extractor.release()
        mediatorExtraData.clear()
    }

    override fun releaseExtractor() {
        extractor.release()
    }

    override fun getEmptyVoid(): Void? = null
}
