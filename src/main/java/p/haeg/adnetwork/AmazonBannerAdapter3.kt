/*
 * Wraps an Amazon APS banner served through a mediator, taking its size, ad unit, creative id and
 * mediator from the mediator's AdInstanceInfo. On load it takes the bid id from an ApsAdView and
 * resolves the creative id (crid) by reflection. lookupCrid searches the AppLovin MAX adapter
 * listener for ApsAd objects with that bid id, and fetchCrid falls back to an AdPoller that
 * retries the same lookup. getAdSource prefers the stored crid, then the crid of a DTBAdResponse,
 * then a fresh lookup. destroy stops any poller still running.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.amazon.aps.ads.ApsAd
import com.amazon.aps.ads.ApsAdView
import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import kotlinx.coroutines.CoroutineScope

class AmazonBannerAdapter3(
    private val mediatorExtraData: AdInstanceInfo?,
    private val amazonObject: Any?,
    eventBus: EventBus?,
    private val adNetworkCoroutineScope: CoroutineScope,
    private val bannerConfig: BannerAdConfig,
) : AdWrapperBase(null, eventBus) {

    /**
     * Held in a field so destroy can stop a poll that is still in progress.
     */
    private var poller: AdPoller<*>? = null
    var bidId: String? = null
        private set
    /**
     * Set in onAdLoaded and empty until then, which makes getAdSource fall back to searching.
     */
    private var crid: String = ""

    override fun getAdSdk(): AdSdk =
        AdSdk.AMAZON

    override fun getMediaType(): AdMediaType = AdMediaType.HTML

    /**
     * adRef is returned only when it is a ViewGroup; any other reference gives null.
     */
    override fun getAdViewGroup(): ViewGroup? = if (mediatorExtraData?.adRef is ViewGroup) mediatorExtraData.adRef as ViewGroup else null

    override val adUnitId: String
        get() = mediatorExtraData?.placementId ?: ""

    val banner: Nothing?
        get() = null

    val interstitial: Nothing?
        get() = null

    val rewarded: Nothing?
        get() = null

    fun clearListeners() {
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Without the Amazon view class the bid id and crid stay unset, so getAdSource
        // falls back to the response object.
        if (!AdUtils.classExists("com.amazon.aps.ads.ApsAdView")) return

        // Any view other than an ApsAdView clears a bid id left over from an earlier load.
        bidId = if (adNetworkView is ApsAdView) {
            adNetworkView.bidId
        } else null

        crid = fetchCrid()
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData?.creativeId
    }

    override val adSize: AdDimensions get() {
        return mediatorExtraData?.getSizeInfoOrDefault(AdFormat.BANNER) ?: AdDimensions(AdFormat.BANNER)
    }

    override val mediatorSdk: AdSdk get() {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }

    // Returns "" when the classes are missing, null when no crid of the loaded bid was found.
    private fun lookupCrid(): String? {
        // Both checks guard the class literals used below, which are not usable when these SDKs
        // are absent from the classpath.
        if (!AdUtils.isClassLoadable("com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener") || !AdUtils.classExists("com.amazon.aps.ads.ApsAd")) {
            return ""
        }
        val maxAdViewAdapterListener = ReflectionSearch.findInstanceCached(
            AdObjectType.AMAZON_MAX_BANNER_MRAID_VIEW_ADAPTER_LISTENER,
            MaxAdViewAdapterListener::class.java,
            amazonObject,
            bannerConfig.adLoadDetails.md
        )
        var cridResult = ""
        if (maxAdViewAdapterListener != null) {
            val apsAds = ReflectionSearch.collectInstances(ApsAd::class.java, maxAdViewAdapterListener, bannerConfig.cidDetails.md.toInt())
            if (apsAds != null) {
                // The last ApsAd whose bidId equals the loaded one wins. For example, with ads for
                // bids "a" and "b" and bidId "b", the crid of the second ad is kept. If reading an
                // ad throws, the crid found so far is kept.
                for (apsAd in apsAds) {
                    cridResult = try {
                        if (apsAd.bidId != bidId) continue
                        apsAd.crid
                    } catch (e: Throwable) {
                        MibeFenLog.ignore(e)
                        cridResult
                    }
                }
            }
        }
        // A blank result, including the case where no listener was found, becomes null so that
        // fetchCrid starts polling.
        return cridResult.ifBlank { null }
    }

    fun fetchCrid(): String {

        // The empty string returned when classes are missing is not null, so no poller is started
        // in that case.
        return this.lookupCrid() ?: run {
            var crid: String? = null
            // Keeps looking for the crid until the poller succeeds or gives up
            poller = with (bannerConfig.pollerDetails) {
                AdPoller.create(
                    dynamicPollerParams = PollerConfig(
                        initialDelayMS = initialDelayMS,
                        maxDurationMS = timeoutMS,
                        delayMultiplier = delayMultiplier,
                        coroutineScope = adNetworkCoroutineScope,
                        sharedPrefKeyForStats = "am_mx_dbrg_c_p_k",
                        description = AmazonBannerAdapter3::class.simpleName
                    ),
                    content = { this@AmazonBannerAdapter3.lookupCrid() },
                    callback = {
                        crid = it
                    }
                )
            }
            crid ?: ""
        }

    }

    /**
     * objectToSearch is not read; the search always starts from amazonObject.
     */
    override fun getAdSource(objectToSearch: Any?): String {
        if (crid.isNotBlank()) return crid
        if (!AdUtils.classExists("com.amazon.device.ads.DTBAdResponse")) return ""

        // A null crid from a DTBAdResponse, or any other amazonObject type, falls through to
        // lookupCrid. A null from that lookup gives "".
        return when (amazonObject) {
            is DTBAdResponse -> {
                amazonObject.crid
            }
            else -> null
        } ?: this.lookupCrid() ?: ""
    }

    /**
     * True when params is null, its creativeId is null, or the text is blank; for example "  "
     * counts as empty.
     */
    fun isCridEmpty(params: AdContextHolder?): Boolean {
        return params?.creativeId?.isBlank() ?: true
    }

    /**
     * Stopping the poller ends a crid lookup left running by fetchCrid. Clearing the field means a
     * second destroy does not reach it again.
     */
    override fun destroy() {
        super.destroy()
        mediatorExtraData?.clear()
        poller?.stop()
        poller = null
    }
}
