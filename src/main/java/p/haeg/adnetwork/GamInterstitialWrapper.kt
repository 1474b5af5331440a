/*
 * Bridges Google Ad Manager interstitial callbacks to a PubMatic OpenWrap interstitial listener.
 * The wrapper keeps weak references to the OpenWrap ad, the GAM ad and the publisher listener.
 * createLoadCallback uses them only while all three are still reachable. It first looks inside the
 * OpenWrap object for existing full-screen and load callbacks through a cached reflection search.
 * Only when none is found does it install its own forwarding callback and keep a strong reference
 * to it. clearReferences drops both the weak references and the held callbacks.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener
import java.lang.ref.WeakReference

class GamInterstitialWrapper(
    openWrapDFPAd: POBInterstitial,
    gamInterstitialAd: AdManagerInterstitialAd?,
    publisherAdListener: POBInterstitialListener?
) {
    private var interstitialRef: WeakReference<POBInterstitial>? = WeakReference(openWrapDFPAd)
    private var gamAdRef: WeakReference<AdManagerInterstitialAd>? = WeakReference(gamInterstitialAd)
    private var listenerRef: WeakReference<POBInterstitialListener>? = WeakReference(publisherAdListener)
    /**
     * These hold the callbacks this wrapper created, which are set only when reflection found
     * none, until clearReferences runs.
     */
    private var loadCallback: AdManagerInterstitialAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null

    fun createLoadCallback(): AdManagerInterstitialAdLoadCallback? {
        return loadCallbackFor(interstitialRef?.get(), gamAdRef?.get(), listenerRef?.get())
    }

    fun attachFullScreenCallback(openWrapDFPAd: POBInterstitial, gamAd: AdManagerInterstitialAd?, publisherAdListener: POBInterstitialListener?) {
        // Looks inside openWrapDFPAd for a FullScreenContentCallback it already holds.
        val fullScreenCallback = ReflectionSearch.findInstanceCached(
            AdObjectType.UNCACHEABLE,
            FullScreenContentCallback::class.java,
            openWrapDFPAd,
            4
        )
        // An existing callback is left as it is. A new one is installed only when a GAM ad exists
        // to receive it.
        if (fullScreenCallback == null && gamAd != null) {
            InterstitialFullScreenCallback(publisherAdListener, openWrapDFPAd).also {
                this.fullScreenCallback = it
                gamAd.fullScreenContentCallback = it
            }
        }
    }
    
    fun loadCallbackFor(
        openWrapDFPAd: POBInterstitial?,
        gamAd: AdManagerInterstitialAd?,
        publisherAdListener: POBInterstitialListener?
    ): AdManagerInterstitialAdLoadCallback? {
        // Returns null if any of the three is null, so nothing is attached for a wrapper whose
        // references were cleared or collected.
        return if (openWrapDFPAd != null && gamAd != null && publisherAdListener != null) {
            attachFullScreenCallback(openWrapDFPAd, gamAd, publisherAdListener)
            getOrCreateLoadCallback(openWrapDFPAd, publisherAdListener)
        } else {
            null
        }
    }
    
    fun getOrCreateLoadCallback(openWrapDFPAd: POBInterstitial, publisherAdListener: POBInterstitialListener?): AdManagerInterstitialAdLoadCallback? {
        // Reuses a load callback the OpenWrap object already holds, so the returned callback may
        // not be one this wrapper created.
        var loadCallback = ReflectionSearch.findInstanceCached(
            AdObjectType.UNCACHEABLE,
            AdManagerInterstitialAdLoadCallback::class.java,
            openWrapDFPAd,
            1
        )
    
        if (loadCallback == null) {
            loadCallback = InterstitialLoadCallback(publisherAdListener, openWrapDFPAd)
            this.loadCallback = loadCallback
        }
        return loadCallback
    }

    fun clearReferences() {
        // The referents stay cleared, so later createLoadCallback calls return null.
        interstitialRef?.clear()
        gamAdRef?.clear()
        listenerRef?.clear()
        loadCallback = null
        fullScreenCallback = null
    }

    /**
     * Forwards a GAM load success as onAdReceived and a failure as onAdFailedToLoad, carrying
     * GAM's code and message in a POBError.
     */
    class InterstitialLoadCallback(private val listener: POBInterstitialListener?, private val interstitial: POBInterstitial): AdManagerInterstitialAdLoadCallback() {
        override fun onAdLoaded(gamAd: AdManagerInterstitialAd) {
            listener?.onAdReceived(interstitial)
        }

        override fun onAdFailedToLoad(gamError: LoadAdError) {
            listener?.onAdFailedToLoad(
                interstitial,
                POBError(gamError.code, gamError.message)
            )
        }
    }
    /**
     * Maps each GAM full-screen event to its OpenWrap counterpart, for example dismissed becomes
     * closed and showed becomes opened.
     */
    class InterstitialFullScreenCallback(private val listener: POBInterstitialListener?, private val interstitial: POBInterstitial): FullScreenContentCallback() {
        override fun onAdClicked() {
            listener?.onAdClicked(interstitial)
        }

        override fun onAdDismissedFullScreenContent() {
            listener?.onAdClosed(interstitial)
        }

        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
            listener?.onAdFailedToShow(interstitial, POBError(gamError.code, gamError.message))
        }

        override fun onAdImpression() {
            listener?.onAdImpression(interstitial)
        }

        override fun onAdShowedFullScreenContent() {
            listener?.onAdOpened(interstitial)
        }
    }
}
