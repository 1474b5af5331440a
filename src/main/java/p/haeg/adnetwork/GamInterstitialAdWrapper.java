/*
 * Sits between a Google Mobile Ads interstitial and the app's own callbacks. createAdObject hands
 * out adLoadCallback, and a successful load reaches setAdView. There the ad is either passed
 * straight to the app, or stored and set up in the background, after which the wrapper swaps the
 * app's full-screen callback for fullScreenContentCallback. That callback informs adNetworkHandler
 * and forwards each event to the captured app callback, and show puts the app's callback back.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class GamInterstitialAdWrapper extends AdUnitController<AHGamInterstitialAd> {

    /**
     * Guards the verified dismiss path so it runs once per displayed ad; setAdView and show set it
     * back to false.
     */
    public final AtomicBoolean isClosed = new AtomicBoolean(false);
    public AdScopeJob paidEventHelper = null;
    /**
     * The app's own full-screen callback, read from the loaded ad in onInterstitialLoaded and
     * restored onto the ad by show.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * The app's load callback, taken from the mediation params by bindParams; it receives both
     * load results and load failures.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback;
    /**
     * Receives block reasons in onAdBlocked; only the two-argument constructor sets it.
     */
    public AdBlockCallback interstitialListener;

    public GamInterstitialAdWrapper(MediationParams mediationParams) {
        super(mediationParams);
        bindParams(mediationParams);
    }

    public GamInterstitialAdWrapper(MediationParams mediationParams, AdBlockCallback listener) {
        super(mediationParams);
        this.interstitialListener = listener;
        bindParams(mediationParams);
    }

    @Override
    public void startAd() {

    }

    @Override
    public void stopAd() {
        // Installs the wrapper's callback in place of whatever the ad holds. onInterstitialLoaded
        // calls this right after capturing the app's callback.
        if (adObjectRef.get() != null && adObjectRef.get().getGamInterstitialAd() != null) {
            adObjectRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenContentCallback);
        }
    }

    public final void releasePaidEvent() {
        if (paidEventHelper != null) {
            paidEventHelper.clear();
            paidEventHelper = null;
        }
    }

    @Override
    public AdInstanceInfo createAdInfo(AHGamInterstitialAd interstitialAdInstance, String adUnitId, Object adObject) {
        InterstitialAd ad = interstitialAdInstance.getGamInterstitialAd();
        if (ad != null) {
            adUnitId = ad.getAdUnitId();
        }
        return new AdInstanceInfo(AdSdk.GAM, ad, AdFormat.INTERSTITIAL, adUnitId);
    }

    /**
     * The load callback handed out by createAdObject. A successful load resets state through
     * restart and then routes the ad into setAdView.
     */
    public AdManagerInterstitialAdLoadCallback adLoadCallback = new AdManagerInterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
            handleInterstitialLoaded(interstitialAd);
        }

        public void handleInterstitialLoaded(AdManagerInterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            restart();
            setAdView(interstitialAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    /**
     * Installed on the ad by stopAd. Handlers notify the SDK side first and then the app's
     * captured fullScreenCallback.
     */
    public FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (adNetworkHandler != null) {
                        adNetworkHandler.onAdClicked();
                    }
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdClicked();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // A non-null not-verify reason means verification is off: the app is told at
                    // once and isClosed is left untouched.
                    if (AdSdkManager.INSTANCE.getNotVerifyReason() != null) {
                        if (fullScreenCallback != null) {
                            fullScreenCallback.onAdDismissedFullScreenContent();
                            onClose();
                        }
                    } else {
                        if (isClosed.get()) {
                            return;
                        }
                        isClosed.set(true);
                        super.onAdDismissedFullScreenContent();
                        if (adNetworkHandler != null) {
                            adNetworkHandler.onAdClosed();
                        }
                        // The app's dismiss call, onClose and the detaching of the callback and ad
                        // all run in the completion handed to awaitEvents for these four event
                        // types. Only the app call is posted to the main thread.
                        eventDispatcher.awaitEvents(new AdEventType2[]{AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, AdEventType2.ON_AD_BLOCKED, AdEventType2.ON_AD_CLOSED}, () -> {
                            AdUtils.runOnMainThread(() -> {
                                if (fullScreenCallback != null) {
                                    fullScreenCallback.onAdDismissedFullScreenContent();
                                    onClose();
                                }
                            });
                            // Detaching stops later events from this ad reaching the wrapper and
                            // leaves the holder with no ad.
                            if (adObjectRef.get() != null && adObjectRef.get().getGamInterstitialAd() != null) {
                                adObjectRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                            }
                            if (adObjectRef.get() != null) {
                                adObjectRef.get().setInterstitialAd(null);
                            }
                            return Unit.INSTANCE;
                        });
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
                    }
                    if (adObjectRef.get() != null && adObjectRef.get().getGamInterstitialAd() != null) {
                        adObjectRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                    }
                    if (adObjectRef.get() != null) {
                        adObjectRef.get().setInterstitialAd(null);
                    }
                    onAttach();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdImpression();
                    }

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    listenerHub.markDisposed();
                    if (adNetworkHandler != null) {
                        adNetworkHandler.setAdObject(currentRequest.getAdObject());
                    }
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdShowedFullScreenContent();
                        // onDetach runs only when the app supplied a callback.
                        onDetach();
                    }
                }
            };

    public final void bindParams(MediationParams mediationParams) {
        // The cast throws ClassCastException when the listener is another type; a null listener
        // passes and leaves loadCallback null.
        this.loadCallback = (AdManagerInterstitialAdLoadCallback) mediationParams.getAdListener();
        refresh();
    }

    public final void setupPaidEvents(AdManagerInterstitialAd ad) {
        // The job gets both a getter and a setter, so it can read and replace the ad's paid-event
        // listener.
        paidEventHelper = new AdScopeJob(ad::getOnPaidEventListener, listener -> {
            ad.setOnPaidEventListener(listener);
            return Unit.INSTANCE;
        }, scope, eventDispatcher, null);
    }

    @Override
    public void prepareAd() {
        // A block during display is handled by dismissAd, which runs the wrapper's dismiss
        // handler.
        eventHandlers.add(new EventBusParams<Boolean>(AdEventType2.ON_AD_BLOCKING_ON_DISPLAY, this::dismissAd));
    }

    @Override
    public Object createAdObject() {
        return adLoadCallback;
    }

    @Override
    public void setAdView(Object adObject) {
        isClosed.set(false);
        listenerHub.reset();
        AdManagerInterstitialAd ad = (AdManagerInterstitialAd) adObject;
        DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
        // With no holder, or with verification off, the ad is neither stored nor checked. The
        // app's load callback runs on the main thread, and a non-null reason is reported as
        // analyzed with AdSdk.NONE.
        if (adObjectRef == null || adObjectRef.get() == null || notVerifyReason != null) {
            AdUtils.runOnMainThread(() -> {
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(ad);
                    if (notVerifyReason != null && listenerHub != null) {
                        listenerHub.notifyAdAnalyzed(adObjectRef != null ? adObjectRef.get() : null, AdFormat.INTERSTITIAL, AdSdk.NONE, ad != null ? ad.getAdUnitId() : "", notVerifyReason, ahListener);
                    }
                }
            });

        } else {
            // The holder check is repeated because the task runs later on a background thread.
            TaskExecutor.getInstance().executeBackgroundWithCallback(new RunnableTask(() -> {
                if (adObjectRef == null || adObjectRef.get() == null) {
                    return;
                }
                adObjectRef.get().setInterstitialAd(ad);
                String adapterClassName = ad.getResponseInfo() != null ? ad.getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
                AdInstanceInfo dependencyAdInstanceInfo = createAdInfo(adObjectRef.get(), null, null);
                AdResponseParser.forwardAdapterCredentials(ad.getResponseInfo(), dependencyAdInstanceInfo);
                AdResponseParser.forwardBiddingWinner(ad, dependencyAdInstanceInfo, adapterClassName);
                requestAds(adObjectRef.get().getGamInterstitialAd(), dependencyAdInstanceInfo, adapterClassName);
                // The adapter is taken from the current request and told of the load only when
                // handleNoRequest returns false.
                if (!handleNoRequest(currentRequest, AdFormat.INTERSTITIAL)) {
                    adNetworkHandler = currentRequest.getAdapter();
                    if (adNetworkHandler != null) {
                        adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                    }
                }
            }), result -> AdUtils.runOnMainThread(() -> {
                        if (loadCallback != null) {
                            loadCallback.onAdLoaded(ad);
                            onReset();
                        }
                        setupPaidEvents(ad);
                        onInterstitialLoaded(ad);
                    }
            ));
        }
    }

    @Override
    public void show() {
        // While a handler exists, the app's captured callback goes back on the ad, so from here
        // the ad's events reach the app directly.
        if (adObjectRef.get() != null && adObjectRef.get().getGamInterstitialAd() != null && adNetworkHandler != null) {
            adObjectRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
        // The wrapper's callbacks are dropped before super.show runs; loadCallback and
        // interstitialListener are cleared only after it.
        fullScreenCallback = null;
        adLoadCallback = null;
        fullScreenContentCallback = null;
        isClosed.set(false);
        super.show();
        loadCallback = null;
        interstitialListener = null;
        releasePaidEvent();
    }

    public final void onInterstitialLoaded(AdManagerInterstitialAd interstitialAd) {
        // Without a handler nothing is captured or swapped, and the ad keeps the app's callback.
        if (interstitialAd != null && adNetworkHandler != null) {
            this.fullScreenCallback = interstitialAd.getFullScreenContentCallback();
            stopAd();
        }
    }

    public final Unit dismissAd(boolean onComplete) {
        // The onComplete flag is not read; any exception from the dismiss handler is logged and
        // ignored.
        try {
            AdUtils.runSafely(() -> fullScreenContentCallback.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] adBlockReasons) {
        super.onAdBlocked(adBlockReasons);
        if (interstitialListener != null) {
            this.interstitialListener.onBlocked(adBlockReasons);
        }
        return Unit.INSTANCE;
    }
}
