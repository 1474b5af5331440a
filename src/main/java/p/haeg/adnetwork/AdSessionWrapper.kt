/*
 * Wraps a loaded ad object for the engine and keeps it only through a weak reference set at
 * construction. Ids, size, view and mediator come from the mediator extra data, while source name,
 * format, bundle id and reference data come from the extractor. The stored reference reaches the
 * extractor only when onAdLoaded runs.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdSessionWrapper(
    adObject: Any,
    private val classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdInstanceInfo,
    private val extractor: BaseAdInfo<Any>,
    eventBus: EventBus
) : AdWrapperBase(classNameList, eventBus), MediatedAd {

    init {
        setAdView(WeakReference(adObject))
    }

    /**
     * The base teardown runs before the extractor is released and the mediator data is cleared.
     */
    override fun destroy() {
        super<AdWrapperBase>.destroy()
        extractor.release()
        mediatorExtraData.clear()
    }

    fun getFeedView(): Void? = null

    fun getSplashView(): Void? = null

    /**
     * The argument is ignored: the extractor gets the weak reference stored in init, and gets
     * nothing if that reference is absent.
     */
    override fun onAdLoaded(adObjectTemp: Any?) {
        getAdViewRef()?.let {
            extractor.setAdView(it)
        }
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.OPEN_WRAP_DFP
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData.creativeId
    }

    /**
     * Uses the ad unit id, or the placement id when the ad unit id is null.
     */
    override val adUnitId: String get() {
        return mediatorExtraData.adUnitId ?: mediatorExtraData.placementId
    }

    fun getSdkVersion(): String? {
        return extractor.getSdkVersion()
    }

    override fun getAdUnitConfig(): AdType2? {
        return extractor.getRefData()
    }

    override fun getAdViewGroup(): ViewGroup? {
        // With a safe cast, an adRef that is not a ViewGroup gives null instead of throwing.
        return mediatorExtraData.adRef as? ViewGroup?
    }

    override fun getAdViewWrapper(): AdViewWrapper2<*> {
        return extractor
    }

    override val adSize: AdDimensions get() {
        return mediatorExtraData.getSizeInfoOrDefault(adFormat)
    }

    /**
     * The argument is unused, so the name always comes from the extractor.
     */
    override fun getAdSource(objectToSearch: Any?): String? {
        return extractor.getName()
    }

    fun getAdMediaType(): CreativeType? {
        return extractor.getFormat()
    }

    fun getBundleId(): String? {
        return extractor.getBundleId()
    }

    /** The extractor hands a bid's VAST out as its bundle id. */
    override fun getVastContent(): String? = getBundleId()

    override fun load() {
        extractor.destroy()
    }

    fun isVerificationRequired(): Boolean {
        return false
    }

    override val mediatorSdk: AdSdk get() {
        return mediatorExtraData.mediatorSdk
    }
}
