/*
 * Sits between the Google Mobile Ads interstitial callbacks and the app's own. Its load callback
 * serves as the ad object. On a verified load, it stores the ad and gathers ad info on a
 * background thread, then on the main thread forwards the load to the app, hooks the paid-event
 * listener and puts its own content callback on the ad. That content callback relays clicks,
 * impressions, show and show failures to the handler and to the callback the ad carried. A
 * dismissal is passed on only through eventDispatcher.awaitEvents. show() hands the app's callback
 * back and drops every callback, and the dismissed flag keeps dismissal to one report per load.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class InterstitialAdController extends AdUnitController<AHAdMobInterstitialAd> {
    /**
     * The app's own load callback, taken from mediationParams; it receives both load results and
     * load failures.
     */
    public InterstitialAdLoadCallback externalLoadCallback;
    /**
     * contentCallback is this controller's own callback, while adCallback is the one the ad
     * carried after the app's onAdLoaded; events are relayed to adCallback.
     */
    public FullScreenContentCallback contentCallback, adCallback;
    public InterstitialAdLoadCallback loadCallback;
    /**
     * Set on the first dismissal so that later dismissals for the same ad are ignored; it is reset
     * on each load and in show().
     */
    public final AtomicBoolean dismissed = new AtomicBoolean(false);
    public AdScopeJob pendingJob = null;

    public InterstitialAdController(MediationParams mediationParams) {
        super(mediationParams);

        loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                restart();
                dismissed.set(false);
                DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
                // Only a verified load with a live wrapper goes through the background inspection.
                // Otherwise the app is told at once, and when a not-verify reason exists, the
                // listener hub reports it.
                if (adObjectRef != null && adObjectRef.get() != null && notVerifyReason == null) {
                    adObjectRef.get().setInterstitialAd(ad);
                    // Ad info is gathered off the main thread, and the main-thread callback below
                    // runs after this task.
                    TaskExecutor.getInstance().executeBackgroundWithCallback(new RunnableTask(() -> {
                        if (adObjectRef != null && adObjectRef.get() != null) {
                            String classNetworkName;
                            if (ad != null) {
                                classNetworkName = ad.getResponseInfo().getMediationAdapterClassName();
                            } else {
                                classNetworkName = AdSdk.ADMOB.getName();
                            }
                            AdInstanceInfo adInstanceInfo = createAdInfo(adObjectRef.get(), null, null);
                            AdResponseParser.forwardAdapterCredentials(ad.getResponseInfo(), adInstanceInfo);
                            AdResponseParser.forwardBiddingWinner(ad, adInstanceInfo, classNetworkName);
                            requestAds(adObjectRef.get().getAdMobInterstitialAd(), adInstanceInfo, classNetworkName);
                            // When handleNoRequest returns false, the current request's adapter
                            // becomes adNetworkHandler and is told the ad loaded.
                            if (!handleNoRequest(currentRequest, AdFormat.INTERSTITIAL)) {
                                adNetworkHandler = currentRequest.getAdapter();
                                if (adNetworkHandler != null) {
                                    adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                                }
                            }
                        }
                    }), result -> AdUtils.runOnMainThread(() -> {
                        // Order matters here. The app gets onAdLoaded first, so any content
                        // callback it sets there is the one captured into adCallback, and stopAd
                        // then installs contentCallback in its place.
                        notifyAdLoaded(ad);
                        bindPaidEventListener(ad);
                        adCallback = ad.getFullScreenContentCallback();
                        stopAd();
                    }));
                } else {
                    notifyAdLoaded(ad);
                    if (notVerifyReason != null && listenerHub != null) {
                        listenerHub.notifyAdAnalyzed(adObjectRef != null ? adObjectRef.get() : null, AdFormat.INTERSTITIAL, AdSdk.NONE, ad.getAdUnitId(), notVerifyReason, ahListener);
                    }
                }
            }

            // pendingJob keeps the job built from the ad's paid-event getter and setter, so
            // cancelPendingJob can clear it in show().
            public final void bindPaidEventListener(InterstitialAd ad) {
                pendingJob = new AdScopeJob(
                        ad::getOnPaidEventListener,
                        listener -> {
                            ad.setOnPaidEventListener(listener);
                            return Unit.INSTANCE;
                        },
                        scope,
                        eventDispatcher,
                        null
                );
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Load failures go only to the app's callback.
                super.onAdFailedToLoad(adError);
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdFailedToLoad(adError);
                }
            }
        };
        contentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClicked();
                }
                if (adCallback != null) {
                    adCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismissal is reported only once per loaded ad
                if (dismissed.get()) {
                    return;
                }
                // Both the SDK and onDismissedAsync, which is triggered by
                // ON_AD_BLOCKING_ON_DISPLAY, can call this method, so the flag is set before any
                // other work.
                dismissed.set(true);
                super.onAdDismissedFullScreenContent();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClosed();
                }
                // The dismissal is handed to eventDispatcher.awaitEvents with these four event
                // types and is forwarded only when that block runs.
                eventDispatcher.awaitEvents(
                        new AdEventType2[]{
                                AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                                AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                                AdEventType2.ON_AD_BLOCKED,
                                AdEventType2.ON_AD_CLOSED
                        },
                        () -> {
                                // The app callback and onClose run on the main thread; onClose
                                // runs only when an app callback exists.
                                AdUtils.runOnMainThread(() -> {
                                    if (adCallback != null) {
                                        adCallback.onAdDismissedFullScreenContent();
                                        onClose();
                                    }
                                });
                                // The ad's callback is detached and the stored ad is dropped
                                // whether or not an app callback was present.
                                if (adObjectRef.get() != null) {
                                    InterstitialAd adMobInterstitialAd = adObjectRef.get().getAdMobInterstitialAd();
                                    if (adMobInterstitialAd != null) {
                                        adMobInterstitialAd.setFullScreenContentCallback(null);
                                    }
                                }
                                if (adObjectRef.get() != null) {
                                    adObjectRef.get().setInterstitialAd(null);
                                }
                            return Unit.INSTANCE;
                        }
                );
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (adCallback != null) {
                    adCallback.onAdFailedToShowFullScreenContent(adError);
                }
                // On a show failure the same detaching happens, then onAttach() is called.
                if (adObjectRef.get() != null) {
                    InterstitialAd adMobInterstitialAd = adObjectRef.get().getAdMobInterstitialAd();
                    if (adMobInterstitialAd != null) {
                        adMobInterstitialAd.setFullScreenContentCallback(null);
                    }
                }
                if (adObjectRef.get() != null) {
                    adObjectRef.get().setInterstitialAd(null);
                }

                onAttach();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (adCallback != null) {
                    adCallback.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                listenerHub.markDisposed();
                // Once the ad is on screen, the handler is given the current request's ad object.
                if (adNetworkHandler != null && currentRequest != null) {
                    adNetworkHandler.setAdObject(currentRequest.getAdObject());
                }

                // onDetach runs only when an app callback exists.
                if (adCallback != null) {
                    adCallback.onAdShowedFullScreenContent();
                    onDetach();
                }
            }
        };
        // The listener must be an InterstitialAdLoadCallback, or this cast throws
        // ClassCastException.
        externalLoadCallback = (InterstitialAdLoadCallback) mediationParams.getAdListener();
        refresh();
    }

    @Override
    public void stopAd() {
        // contentCallback is installed only when a handler exists; without one, the ad keeps the
        // app's callback.
        if (adObjectRef.get() != null && adObjectRef.get().getAdMobInterstitialAd() != null && adNetworkHandler != null) {
            adObjectRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(contentCallback);
        }
    }

    public final void cancelPendingJob() {
        if (pendingJob != null) {
            pendingJob.clear();
            pendingJob = null;
        }
    }

    @Override
    public void startAd() {
    }

    @Override
    public void prepareAd() {
        // A block while the ad is displayed is turned into a dismissal through onDismissedAsync.
        eventHandlers.add(new EventBusParams<Boolean>(AdEventType2.ON_AD_BLOCKING_ON_DISPLAY, this::onDismissedAsync));
    }

    @Override
    public Object createAdObject() {
        // The load callback is used as this controller's ad object, and it is null after show().
        return loadCallback;
    }

    public AdInstanceInfo createAdInfo(AHAdMobInterstitialAd ad, String adUnitId, Object param) {
        // adUnitId is refreshed from the loaded ad; when the wrapper holds no ad, the previous
        // value is kept.
        InterstitialAd adMobInterstitialAd = ad.getAdMobInterstitialAd();
        if (adMobInterstitialAd != null) {
            this.adUnitId = adMobInterstitialAd.getAdUnitId();
        }
        return new AdInstanceInfo(
                AdSdk.ADMOB,
                adMobInterstitialAd,
                AdFormat.INTERSTITIAL,
                this.adUnitId
        );
    }

    @Override
    public void show() {
        // When a handler exists, the ad's callback is set back to adCallback before this
        // controller drops its callbacks, pending job and dismissed flag; super.show() runs last.
        if (adObjectRef.get() != null) {
            InterstitialAd adMobInterstitialAd = adObjectRef.get().getAdMobInterstitialAd();
            if (adMobInterstitialAd != null && adNetworkHandler != null) {
                adMobInterstitialAd.setFullScreenContentCallback(adCallback);
            }
            adObjectRef.get().releaseResources();
        }
        adCallback = null;
        loadCallback = null;
        contentCallback = null;
        externalLoadCallback = null;
        dismissed.set(false);
        cancelPendingJob();
        super.show();
    }

    public final void notifyAdLoaded(InterstitialAd interstitialAd) {
        // onReset runs only when an app callback received the ad.
        if (externalLoadCallback != null) {
            externalLoadCallback.onAdLoaded(interstitialAd);
            onReset();
        }
    }

    public final Unit onDismissedAsync(boolean interceptCallback) {
        try {
            // contentCallback is null after show(); the resulting exception, like any other raised
            // here, is logged and dropped.
            AdUtils.runSafely(() -> contentCallback.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return Unit.INSTANCE;
    }

}
