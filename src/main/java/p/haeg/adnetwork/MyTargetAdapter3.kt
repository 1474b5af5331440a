/*
 * Adapts a loaded myTarget ad to the MediatedAd contract by splitting the work between two
 * collaborators. The extractor supplies creative format, view wrapper, ad unit config and source
 * name, while mediatorExtraData supplies identifiers, the view group, size and mediator SDK. The
 * ad object is held only weakly through the base class, and release tears down base state first,
 * then the extractor, then the mediation data.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MyTargetAdapter3(
    adObject: Any,
    classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: AdInstanceInfo,
    @JvmField var extractor: MediaMetaDataExtractor,
    eventBus: EventBus
) : AdWrapperBase(
    classNameList, eventBus
), MediatedAd {
    init {
        // Wrapping the ad in a WeakReference leaves it collectable by the garbage collector once
        // nothing else holds it.
        setAdView(WeakReference(adObject))
    }
    override fun getAdSdk(): AdSdk {
        return AdSdk.MYTARGET
    }

    val adObject: Nothing?
        get() = null

    val rewardItem: Nothing?
        get() = null
    val videoController: Nothing?
        get() = null

    override fun release() {
        super.release()
        extractor.release()
        mediatorExtraData.clear()
    }
    fun destroyAd() {
        extractor.destroy()
    }
    fun getMetaData(): CreativeType {
        return extractor.getFormat()
    }
    override fun getAdViewGroup(): ViewGroup? {
            return mediatorExtraData.getAdRef() as? ViewGroup
        }


    override val adUnitId: String?
        get() {
            // Falls back to placementId when adUnitId is null, so a null adUnitId with placementId
            // "p1" yields "p1"; the result is null only when both are null.
            return mediatorExtraData.adUnitId ?: mediatorExtraData.placementId
        }

    override fun getAdViewWrapper(): AdViewWrapper2<*> {
        return extractor
    }

    override fun getAdUnitConfig(): AdType2 {
        return extractor.getRefData()
    }
    override fun getPlacementId(): String? {
        return mediatorExtraData.placementId
    }
    override fun getCreativeId(): String? {
        return mediatorExtraData.creativeId
    }

    override fun onAdLoaded(adNetworkView: Any?) {
            // The adNetworkView argument is ignored; the base class's view reference is forwarded
            // instead, and nothing happens when that reference is null.
            getAdViewRef()?.let {
                extractor.setAdView(it)
            }
    }
    override val adSize: AdDimensions
        get() {
            return mediatorExtraData.getSizeInfoOrDefault(adFormat)
        }
    override val mediatorSdk: AdSdk
        get() {
            return mediatorExtraData.mediatorSdk
        }
    override fun getAdSource(objectToSearch: Any?): String? {
        return extractor.getName()
    }
}
