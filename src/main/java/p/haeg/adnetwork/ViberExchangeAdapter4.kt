/*
 * Exposes a Viber Exchange ad as a MediatedAd with little behaviour of its own. Creative format,
 * data type, bundle id and view tracking come from the extractor, while ad unit id, size and ad
 * source come from adQualityProperties. Several lifecycle hooks are empty, and fixed answers are
 * returned for readiness and availability.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class ViberExchangeAdapter4(
    @JvmField val adSdk: AdSdk,
    val mediationView: Any?,
    val adQualityProperties: AdQualityAdNetworkProperties,
    @JvmField val extractor: BaseAdInfo<Any>
) : AdAdapter2,
    MediatedAd {

    override fun getAdSdk(): AdSdk {
        // Returns VIBER_EXCHANGE regardless of the adSdk constructor value, which is reported
        // separately through mediatorSdk.
        return AdSdk.VIBER_EXCHANGE
    }

    val adUnitName: String?
        get() {
            return extractor.getSdkVersion()
        }

    fun getMetaData(): CreativeType? {
        return extractor.getFormat()
    }

    override fun getAdViewGroup(): ViewGroup? = mediationView as? ViewGroup

    override val adUnitId: String?
        get() = adQualityProperties.mediationAdUnitId

    val adId: String?
        get() = extractor.getBundleId()

    val adDataType: AdDataType?
        get() {
            return extractor.getAdDataType()
        }

    override fun getAdViewWrapper(): AdViewWrapper2<Any> {
        return extractor
    }

    override fun getAdUnitConfig(): AdType2? {
        // Only JSON ad data maps to NATIVE_AD; every other data type, including null, gives null.
        return if (extractor.getAdDataType() == AdDataType.JSON) {
            AdType2.NATIVE_AD
        } else {
            null
        }
    }


    fun isAdAvailable(): Boolean {
        return true
    }

    override fun getCreativeId(): String? {
        return extractor.getSdkVersion()
    }

    override fun attachActivity(activity: Activity?) {

    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The view is passed inside a WeakReference, so the extractor's reference does not keep it
        // alive.
        extractor.setAdView(WeakReference(adNetworkView))
    }

    fun onTag(tag: String?) {

    }

    override fun getFilterData(): AdFilterData? = null

    override val adSize: AdDimensions
        get() {
            return AdDimensions(adQualityProperties.adFormat)
        }

    fun destroyAd() {

    }

    override val mediatorSdk: AdSdk
        get() {
            return adSdk
        }


    fun shouldShow(params: AdContextHolder?): Boolean {
        return false
    }

    fun getAdObject(): Nothing? {
        return null
    }

    fun onPause() {

    }

    override fun isReady(): Boolean {
        return true
    }

    fun getVideoController(): Nothing? {
        return null
    }

    override fun release() {
        extractor.release()
    }

    val rewardItem: Nothing?
        get() = null

    override fun getAdSource(objectToSearch: Any?): String {
        // objectToSearch is ignored; the creative id from the properties is always returned.
        return adQualityProperties.creativeId
    }
}
