/*
 * Adapts one AppLovin native ad to the DefaultAdapter contract. Size and ad unit come from the
 * MaxAd passed in, which is held weakly. Event ids, ad ids and destruction are delegated to an
 * AppLovinAdLoader built from the registered AppLovin native config. onAdLoaded hands later ad
 * views to that loader. release drops everything, after which the wrapper and loader ids return
 * null and destroy does nothing.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

internal class AppLovinNativeAdapter(adView: Any, mediatorExtraData: AdInstanceInfo) :
    DefaultAdapter() {


    override fun getContainer(): ViewGroup? = null

    private val mediatorData = mediatorExtraData

    override fun clear() {}

    /**
     * Set only from the constructor argument; onAdLoaded does not update it.
     */
    private var adViewRef: WeakReference<Any>? = WeakReference(adView)
    /**
     * getAdFactory is a getter without a backing field, so reading it here, above its declaration,
     * works. It yields null when the registered adapter object is not an AdNetworkConfig10.
     */
    private var presenter: AppLovinAdLoader? = AppLovinAdLoader(
        getAdFactory, mediatorData.sdk,
        AdFormat.NATIVE,
        mediatorData.resolvePlacement("placement_id")
    )

    override fun onAdLoaded(data: Any?) {
        presenter?.setAdView(WeakReference(data))
    }

    override val mediatorSdk: AdSdk get() {
        return mediatorData.sdk
    }

    fun getMediatorName() = mediatorData.creativeId

    override fun getAdSdk(): AdSdk {
        return AdSdk.APPLOVIN
    }

    override fun getAdViewWrapper(): AdViewWrapper2<*>? {
        return presenter
    }

    override fun destroy() {
        presenter?.destroy()
    }

    override fun getAdUnitConfig() = AdType2.NATIVE_AD

    override fun getAdId(): String? = null

    override val adUnitId: String get() {
        return getMaxAd()?.adUnitId ?: ""
    }


    override fun getCreativeId(): String? = null

    fun getCreativeId3(): String? {
        return presenter?.eventId
    }

    override fun attachActivity(activity: Activity?) {

    }

    override fun getPlacementId(): String? = null

    /**
     * Under MAX mediation a non-empty mediator ad unit id wins. Otherwise this returns the
     * loader's ad id, or an empty string when the loader is released or has no id.
     */
    override fun getAdSource(objectToSearch: Any?): String {
        if (mediatorSdk == AdSdk.MAX) {
            if (mediatorData.adUnitId?.isNotEmpty() == true) return mediatorData.adUnitId!!
        }

        return presenter?.adId ?: ""
    }

    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        mediatorData.clear()
        // Reset before nulling, since getAdViewWrapper() and destroy() read the presenter and
        // become no-ops afterwards.
        presenter?.reset()
        presenter = null
    }

    private fun getMaxAd(): MaxAd? {
        return adViewRef?.get() as? MaxAd
    }

    private val getAdFactory
        get() =
            AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.APPLOVIN, AdFormat.NATIVE) as? AdNetworkConfig10

    /**
     * Falls back to default native dimensions when the ad was collected, released or is not a
     * MaxAd.
     */
    override val adSize: AdDimensions get() {
        return getMaxAd()?.size?.let { AdDimensions(it.width, it.height) }
            ?: AdDimensions(AdFormat.NATIVE)
    }
}
