/*
 * Wraps a Facebook banner for the mediation layer, answering queries from two sources:
 * mediatorExtraData supplies creative id, ad unit, size, container and mediator SDK, while the
 * optional adInfo supplies format, config, SDK version and name. The ad view is held only weakly.
 * onReset clears both and drops adInfo, after which the adInfo-backed getters return null or fall
 * back.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class FacebookBannerAdapter3(
    adView: Any,
    private val mediatorExtraData: AdInstanceInfo,
    private var adInfo: BaseAdInfo<*>?
) : MediatedAd, DefaultAdData() {

    override fun getAdSdk(): AdSdk = AdSdk.FACEBOOK

    override fun getCreativeId(): String? = mediatorExtraData.creativeId
    private val adViewRef = WeakReference(adView)

    override fun getResultStatus(): CreativeType =
        adInfo?.getFormat() ?: super.getResultStatus()

    val adContainer: ViewGroup?
        get() = mediatorExtraData.adRef as? ViewGroup

    /**
     * A null adUnitId falls back to placementId, but an empty one is returned as it is.
     */
    override val adUnitId: String
        get() = mediatorExtraData.adUnitId ?: mediatorExtraData.placementId

    override fun getAdUnitConfig(): AdType2? =
        adInfo?.getRefData()

    val networkName: String?
        get() = adInfo?.getSdkVersion()

    val bannerAdData: String?
        get() {
            // The cast is repeated because adInfo is a mutable property and cannot be smart-cast.
            return if (adInfo is FacebookBannerAdapter4) {
                (adInfo as FacebookBannerAdapter4).getVersion()
            } else {
                null
            }
        }

    val mediatorVersion: String?
        get() = AdSdkManager2.getDefaultInstance().getAdapterVersion(mediatorExtraData.mediatorSdk)

    override val adSize: AdDimensions
        get() = mediatorExtraData.getSizeInfoOrDefault(AdFormat.BANNER)

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    val extractor: BaseAdInfo<*>?
        get() = adInfo

    override fun getAdSource(objectToSearch: Any?): String {
        // A blank creative id counts as absent, so "  " falls back to adInfo's name, and with
        // adInfo null the result is "".
        return mediatorExtraData.getCreativeId()?.takeIf { it.isNotBlank() }
            ?: adInfo?.getName().orEmpty()
    }

    fun onAdClosed() {
        // Handle ad closure events if needed.
    }

    override fun onAdLoaded(loadedSuccessView: Any?) {
        // Handle ad load success events if needed.
    }

    override fun release() {
        adInfo?.destroy()
    }

    fun onReset() {
        adViewRef.clear()
        mediatorExtraData.clear()
        adInfo = null
    }

    override fun attachActivity(activity: Activity?) {
    }

    val adObject: Nothing?
        get() = null

    val adViewObject: Nothing?
        get() = null
}
