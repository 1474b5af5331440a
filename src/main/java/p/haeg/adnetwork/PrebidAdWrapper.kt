/*
 * Presents a Prebid in-app bidding ad to the SDK. Creative, VAST and render data come from the
 * MediationInfo extractor, while placement, size and mediator come from the optional
 * AdInstanceInfo; onAdLoaded hands the extractor the resolved ad object.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class PrebidAdWrapper internal constructor(
    private val inAppBidding: InAppBidding,
    adActivityClassNames: List<String>?,
    private val dataExtractor: MediationInfo,
    private val mediatorExtraData: AdInstanceInfo?,
    private val nativeFormatClass: AdType2?,
    eventBus: EventBus?
) : AdWrapperBase(adActivityClassNames, eventBus), MediatedAd {

    /**
     * objectToSearch is ignored; the result is the extractor's bid creative id, or an empty string
     * when that is null.
     */
    override fun getAdSource(objectToSearch: Any?): String = dataExtractor.bidCreativeId.orEmpty()

    override fun getAdSdk(): AdSdk = AdSdk.PREBID

    val creativeType: CreativeType
        get() = dataExtractor.renderType

    override fun getAdUnitConfig(): AdType2?
        = nativeFormatClass

    /**
     * Gives null when the reference is missing or cleared, or when it holds an object that is not
     * a ViewGroup.
     */
    override fun getAdViewGroup(): ViewGroup?
        = if (mediatorExtraData?.adRef?.get() is ViewGroup) {
            mediatorExtraData.adRef.get() as ViewGroup
        } else {
            null
        }

    override val adUnitId: String
        get() = mediatorExtraData?.placementId ?: ""

    override fun getVastContent(): String? = dataExtractor.vastXml

    val sdkVersion: String
        get() = dataExtractor.mraidHtml.orEmpty()

    override fun getCreativeId(): String? =
        mediatorExtraData?.creativeId

    override val adSize: AdDimensions
        get() = mediatorExtraData?.getSizeInfoOrDefault(AdFormat.BANNER) ?: AdDimensions(AdFormat.BANNER)

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun getAdViewWrapper(): MediationInfo?
        = dataExtractor

    /**
     * data is ignored; the extractor receives a weak reference to the object resolved from the
     * bidding instance and the mediator info.
     */
    override fun onAdLoaded(data: Any?) {
        val bindingObject = WeakReference(
            MediationObjectFactory.resolvePrebidObject(
                inAppBidding, mediatorExtraData
            )
        )

        @Suppress("UNCHECKED_CAST")
        dataExtractor.setAdView(bindingObject as WeakReference<Any>)
    }

    /**
     * The hierarchy listener is cleared only when the bidding instance is a ViewGroup, and this
     * happens before base cleanup; mediator data is cleared last.
     */
    override fun release() {
        (inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null)
        super.release()
        mediatorExtraData?.clear()
    }

    fun noView(): Nothing? = null

    override fun load() {
        // no operation is needed on that step
    }

    fun show(): Nothing? = null
}
