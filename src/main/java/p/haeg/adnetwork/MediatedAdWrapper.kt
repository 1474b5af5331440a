/*
 * Stands in as an AdBridge until the ad's display activity appears. Construction sets up a
 * ForegroundActivityWaiter with the mediator's ad format and class names, and creates a
 * MediaResourceHolder. When the waiter reports a displayed activity, the AdFactory2 builds an
 * adapter from the params, and it becomes the delegate. Load, pause, show, click, close, stop and
 * result queries are forwarded to it, and do nothing before then. destroy tears everything down
 * and nulls the references, after which getAdSession throws.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat

internal class MediatedAdWrapper(
    private var adNetworkTypeChooser: AdFactory2?,
    private var adNetworkParams: AdNetworkParams?,
    private var displayActivityClassNames: List<String>?
) : AdBridge {

    private var delegate: AdBridge? = null
    private val displayTracker = ForegroundActivityWaiter()
    private var mediaResources: MediaResourceHolder? = null

    /**
     * With null params nothing is tracked and no holder is created, so no delegate can ever be
     * made.
     */
    init {
        adNetworkParams?.let { params ->
            val mediatorData = params.mediatorExtraData
            startDisplayTracking(
                adFormat = mediatorData.adFormat,
                activityClassNames = displayActivityClassNames,
                onDisplayed = ::onAdActivityDisplayed
            )
            val holder = MediaResourceHolder(
                eventBus = params.eventBus
            )
            holder.create {}
            mediaResources = holder
        }
    }

    private fun startDisplayTracking(
        adFormat: AdFormat,
        activityClassNames: List<String>?,
        onDisplayed: (Activity) -> Unit
    ) {
        displayTracker.setup(adFormat, activityClassNames, onDisplayed)
    }

    private fun trackView(adView: Any?) {
        displayTracker.onAdViewReady(adView)
    }

    override fun getAdResult(): AdResult {
        // UNKNOWN until a delegate exists or after destroy.
        return delegate?.getAdResult() ?: AdResult(AdStateResult.UNKNOWN)
    }

    override fun getAdSdk(): AdSdk {
        // NONE once released or when constructed without params.
        return adNetworkParams?.mediatorExtraData?.adNetworkSdk ?: AdSdk.NONE
    }

    override fun load() {
        delegate?.load()
    }

    override fun pause() {
        delegate?.pause()
    }


    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun getAdSession(): AdNetworkParams {
        return adNetworkParams ?: throw IllegalStateException("AdNetworkParams is null. It may have been released.")
    }


    override fun onAdClicked() {
        delegate?.onAdClicked()

    }

    override fun onAdClosed() {
        delegate?.onAdClosed()
    }

    /**
     * Not forwarded to the delegate. Publishes ON_AD_LOADED and reports the ad as analyzed with
     * AD_VALIDATED_ON_DISPLAY from the wrapper's own params, so after destroy it does nothing.
     */
    override fun onAdLoaded(adObject: Any?) {

        adNetworkParams?.eventBus?.publish(AdEventType2.ON_AD_LOADED, adObject)

        adNetworkParams?.let { adNetworkParams ->
            adNetworkParams.eventsBridge?.notifyAdAnalyzed(
                adNetworkParams.mediatorExtraData.adRef,
                adNetworkParams.mediatorExtraData.adFormat,
                adNetworkParams.mediatorExtraData.adNetworkSdk,
                adNetworkParams.mediatorExtraData.placementId,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                adNetworkParams.publisherEventsBridge
            )
        }


    }

    override fun onStop() {
        delegate?.onStop()
    }

    /**
     * The object goes to the display waiter as the ad view, not to a delegate.
     */
    override fun setAdObject(adObject: Any?) {
        trackView(adObject)
    }

    override fun show() {
        delegate?.show()
    }

    private fun onAdActivityDisplayed(activity: Activity) {
        // If the factory result is not an AdBridge, delegate becomes null and forwarded calls stay
        // no-ops. Each display replaces any earlier delegate.
        delegate = adNetworkParams?.let { adParams ->
            adNetworkTypeChooser?.createAdapter(adParams) as? AdBridge
        }
        delegate?.apply {
            // The new delegate receives the displayed activity both as its loaded object and as
            // its ad object.
            onAdLoaded(activity)
            setAdObject(activity)
        }
    }

    override fun destroy() {
        // Tracking is reset and resources released before the delegate is destroyed. The
        // references are then nulled, so forwarded calls become no-ops and getAdSession throws.
        clearDisplayTracking()
        mediaResources?.releaseResources()
        mediaResources = null
        delegate?.destroy()
        delegate = null
        adNetworkTypeChooser = null
        adNetworkParams = null
        displayActivityClassNames = null
    }

    private fun clearDisplayTracking() {
        displayTracker.reset()
    }

}
