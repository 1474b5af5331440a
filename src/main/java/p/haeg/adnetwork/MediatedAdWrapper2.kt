/*
 * Wraps a mediated ad object, always reporting BID_MACHINE as its SDK. Ad data comes from the
 * extractor, and unit, creative, size and mediator details come from mediatorExtraData. The ad
 * object is held through a weak reference set at construction, so onAdLoaded only acts while that
 * object is still reachable. onAdHidden tears the wrapper down by destroying the base first, then
 * releasing the extractor and clearing the mediator data.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MediatedAdWrapper2(
    adObject: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdInstanceInfo,
    extractor: BaseAdInfo<Any>,
    eventBus: EventBus
) : AdWrapperBase(classNameList, eventBus), MediatedAd {
    private val extractor = extractor
    private val classNames3 = classNameList

    init {
        setAdView(WeakReference(adObject))
    }

    fun onAdHidden() {
        destroy()
        extractor.release()
        mediatorExtraData.clear()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.BID_MACHINE
    }

    fun onImpressionRecorded() {
        extractor.recordImpression()
    }

    fun getAdState(): CreativeType? {
        return extractor.getFormat()
    }

    /**
     * Gives null whenever the mediator's ad reference is not a ViewGroup.
     */
    override fun getAdViewGroup(): ViewGroup? = mediatorExtraData.adRef as? ViewGroup


    /**
     * Falls back to the placement id when the ad unit id is null.
     */
    override val adUnitId: String get() {
        return mediatorExtraData.adUnitId ?: mediatorExtraData.placementId
    }

    /** A VAST ad's markup, which the extractor hands out as its SDK version. */
    override fun getVastContent(): String? = (extractor as? BidMachineAdData)?.takeIf { it.isVast() }?.getSdkVersion()


    /**
     * getNetworkName and getAdSource() both return the extractor's SDK version string.
     */
    fun getNetworkName(): String? {
        return extractor.getSdkVersion()
    }

    fun getAdExtractor(): AdViewWrapper2<*> {
        return extractor
    }

    override fun getAdUnitConfig(): AdType2? {
        return extractor.getRefData()
    }


    fun getAdSource(): String? {
        return extractor.getSdkVersion()
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData.getCreativeId()
    }

    /**
     * Uses the ad format to choose a size when the mediator data holds none.
     */
    override val adSize: AdDimensions get() {
        return mediatorExtraData.getSizeInfoOrDefault(adFormat)
    }

    override val mediatorSdk: AdSdk get() {
        return mediatorExtraData.mediatorSdk
    }

    fun getNone(): Void?  = null

    /**
     * The argument is ignored; the extractor's name is returned.
     */
    override fun getAdSource(objectToSearch: Any?): String? {
        return extractor.getName()
    }

    fun getNothing(): Void? {
        return null
    }

    /**
     * Searches the weakly held ad object for the extractor's tag; if that object has been
     * collected, nothing happens.
     */
    override fun onAdLoaded(data: Any?) {
        getAdView()?.let { view ->
            extractor.findTagIn(view)
        }
    }

}
