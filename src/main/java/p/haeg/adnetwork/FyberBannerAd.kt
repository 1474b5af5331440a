/*
 * Wraps a Fyber banner for the engine. Identity, placement and size come from the instance info.
 * The creative and ad-source ids come from an AdSession built once at construction. The container
 * and the loaded ad are both held weakly, so neither keeps a gone banner alive, and release clears
 * both along with the info.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Fyber banner data: the banner view is held weakly, and the creative is read from the ready Fyber
 * spot of this banner's unit through an AdSession with the banner config.
 */
class FyberBannerAd(adView: Any?, private val adInfo: AdInstanceInfo, config: BannerConfig4) : DefaultAdData() {

    /**
     * Weak, so the wrapper does not keep the banner view alive; getAdViewGroup returns null once
     * the view has been collected.
     */
    private val adRef = WeakReference(adView)

    // Keys that the banner path never searches (full-screen controller, spot) stay uncached.
    val session = AdSession(
        config,
        adInfo.sdk,
        AdFormat.BANNER,
        adInfo.resolvePlacement(FyberInterstitialFactory().placementKeyFor(adInfo.sdk)),
        FyberReflectionIds(
            AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
            AdObjectType.FYBER_BANNER_CID,
            AdObjectType.UNCACHEABLE,
            AdObjectType.UNCACHEABLE,
            AdObjectType.UNCACHEABLE,
            AdObjectType.FYBER_BANNER_VAST_TAG,
            AdObjectType.FYBER_BANNER_VAST_ESCAPED_TAG,
            AdObjectType.FYBER_BANNER_HTML_VIEW_TAG,
            AdObjectType.FYBER_BANNER_TNS_RESPONSE
        )
    )

    override fun getAdSdk(): AdSdk = AdSdk.FYBER

    /**
     * Taken from the instance info, whereas getAdSdk is always Fyber.
     */
    override val mediatorSdk: AdSdk
        get() = adInfo.sdk

    /**
     * The info's placement as is, not resolved through the Fyber placement key as the session's
     * placement is.
     */
    override val adUnitId: String?
        get() = adInfo.placementId

    override fun getCreativeId(): String? = session.creativeId

    /**
     * Ignores its argument and returns the session's unit id, which comes from a different source
     * than adUnitId above.
     */
    override fun getAdSource(ad: Any?): String? = session.adUnitId

    override val adSize: AdDimensions?
        get() = adInfo.getSizeInfoOrDefault(AdFormat.BANNER)

    /** The container the banner is shown in, where the web view bridge looks for its web view. */
    override fun getAdViewGroup(): ViewGroup? = adRef.get() as? ViewGroup

    override fun onAdLoaded(ad: Any?) {
        // Each load replaces the session's view, so the session reads the newest loaded ad.
        session.setAdView(WeakReference(ad))
    }

    /**
     * After release, getAdViewGroup returns null and the session and info are cleared, so the
     * wrapper has nothing left to report.
     */
    override fun release() {
        adRef.clear()
        session.reset()
        adInfo.clear()
    }
}
