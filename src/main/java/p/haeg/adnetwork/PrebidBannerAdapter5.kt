/*
 * Hooks a Prebid BannerView by installing its own listener on the banner and forwarding each
 * callback to the app's listener. startAd reads the app's listener from the banner by reflection,
 * stopAd installs the internal one, and a load then runs restart and setAdView. setAdView either
 * reports a skip reason at once, or digs the event handler's embeddedBanner out of the banner.
 * That banner goes to BannerMediator, or the view goes through handleEmbeddedBanner when the field
 * holds null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.reflect.Field
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

internal class PrebidBannerAdapter5(private val mediationParams: MediationParams) :
    AdUnitController<BannerView>(mediationParams) {

    lateinit var internalAdListener: BannerViewListener

    /**
     * The app's own listener, which receives the forwarded callbacks; it stays null until startAd
     * finds one.
     */
    private var externalAdListener: BannerViewListener? = null

    init {
        // Must precede refresh so that internalAdListener is already set when refresh runs.
        createInternalListener()
        refresh()
    }

    override fun startAd() {
        try {
            // Reads the banner's field whose type name is BannerViewListener. The internal
            // listener is rejected so that callbacks never forward to themselves in a loop, and
            // when nothing usable is found the previous external listener is kept.
            adObjectRef.get()?.let { ad ->
                externalAdListener = (ReflectionUtils.getFieldValue<Any>(
                    ad,
                    ReflectionUtils.findFieldByTypeName(
                        ad::class.java,
                        "BannerViewListener"
                    )
                ) as? BannerViewListener)?.takeIf { !this::internalAdListener.isInitialized || it !== internalAdListener }
                    ?: externalAdListener
            }
        } catch (e: Exception) {
            // Reflection failures are reported and swallowed, and externalAdListener keeps its
            // previous value.
            AnalyticsReporter.logEvent(ErrorReason.MISSING_AD_LISTENER, "BannerViewListener is Missing Prebid BannerViewListener")
            MibeFenLog.ignore(e)
        }
    }

    // Replaces the banner's listener with the internal one once it exists
    override fun stopAd() {
        if (this::internalAdListener.isInitialized) {
            adObjectRef.get()?.setBannerListener(internalAdListener)
        }
    }

    override fun prepareAd() {
    }

    private fun createInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdLoaded(ad: BannerView) {
                // restart comes before setAdView so the new load starts from a reset state.
                restart()
                setAdView(ad)
            }

            override fun onAdFailed(ad: BannerView, exception: AdException) {
                externalAdListener?.onAdFailed(ad, exception)
            }

            override fun onAdDisplayed(ad: BannerView) {
                // Stores the displayed banner on adNetworkHandler, if one is set, before
                // forwarding.
                adNetworkHandler?.setAdObject(ad)
                externalAdListener?.onAdDisplayed(ad)
            }

            override fun onAdClicked(bannerView: BannerView) {
                externalAdListener?.onAdClicked(bannerView)
            }

            override fun onAdClosed(bannerView: BannerView) {
                externalAdListener?.onAdClosed(bannerView)
            }
        }
    }

    override fun createAdObject(): BannerViewListener {
        return internalAdListener
    }

    override fun createAdInfo(
        view: BannerView,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        adUnitId = creativeId
        return AdInstanceInfo(
            AdSdk.PREBID,
            view,
            AdFormat.BANNER,
            creativeId
        )
    }

    override fun setAdView(ad: Any?) {
        listenerHub.reset()
        // When the manager holds a reason not to verify, the load is forwarded and reported as
        // analyzed with AdSdk.NONE and that reason, skipping the reflection below. A missing
        // mediation unit id becomes an empty string.
        AdSdkManager.instance.notVerifyReason?.let {
            externalAdListener?.onAdLoaded(ad as BannerView?)
            listenerHub.notifyAdAnalyzed(
                adObjectRef.get(),
                AdFormat.BANNER,
                AdSdk.NONE,
                mediationParams.mediationUnitId ?: "",
                it,
                ahListener
            )
            return
        }
        ad?.let {
            // The app's onAdLoaded below is forwarded only when a BannerEventHandler with an
            // embeddedBanner field is found in the banner.
            ReflectionSearch.findInstanceOrNull(BannerEventHandler::class.java, ad, 0)?.let { eventHandler ->
                val cachedField: Field? = ReflectionUtils.findFieldInHierarchy(
                    eventHandler::class.java, "embeddedBanner"
                )
                if (cachedField != null) {
                    cachedField.isAccessible = true
                    val embeddedBanner = cachedField.get(eventHandler)
                    // A non-null embeddedBanner goes to a new BannerMediator; otherwise the banner
                    // itself goes through handleEmbeddedBanner.
                    if (embeddedBanner != null) {
                        BannerMediator(mediationParams).setAdView(embeddedBanner)
                    } else {
                        handleEmbeddedBanner(ad as BannerView, eventHandler)
                    }
                    externalAdListener?.onAdLoaded(ad as BannerView)
                }
            }
        }
    }

    private fun handleEmbeddedBanner(
        ad: BannerView,
        eventHandler: BannerEventHandler
    ) {
        val adUnit = PrebidAdHelper.getGamAdUnitId(eventHandler)

        val mediatorAd = createAdInfo(ad, adUnit, null)
        val size = ad.bidResponse.adUnitConfiguration.sizes
        // Passes the first and last configured sizes. With one size both are the same, and an
        // empty collection makes first() throw NoSuchElementException.
        mediatorAd.setSizeInfo(AdDimensions(AdFormat.BANNER, size.first(), size.last()))

        requestAds(ad, mediatorAd, "PrebidBannerAdapter")

        // When handleNoRequest returns false, the request's adapter becomes adNetworkHandler,
        // which onAdDisplayed later uses, and it receives the request's ad object.
        if (!handleNoRequest(currentRequest, AdFormat.BANNER)) {
            currentRequest?.let {
                adNetworkHandler = (it.getAdapter())
                adNetworkHandler?.let { adNetworkAdapter ->
                    adNetworkAdapter.onAdLoaded(it.getAdObject())
                }
            }
        }
    }
}
