/*
 * Intercepts the events of an Ad Manager banner view so each load can be analysed before the app's
 * own AdListener hears about it. startAd captures the app's listener and stopAd installs
 * internalAdListener in its place. show later restores the app's listener. On load, setAdView
 * gathers the response's mediation details on a background task and passes them to requestAds and
 * the network adapter. It then reports onAdLoaded to the app listener on the main thread. As a
 * result, the app's onAdLoaded is delayed until that work finishes, or is sent at once when the
 * view is gone or a not-verify reason exists.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import kotlin.Unit;

public class BannerMediator extends AdUnitController<AdManagerAdView> {
    public AdListener adListener = null;
    public AdScopeJob paidEventHandler = null;

    public BannerMediator(MediationParams mediationParams) {
        super(mediationParams);
        refresh();
    }

    @Override
    public void startAd() {
        // Must run before stopAd: once the internal listener is installed, getAdListener would
        // return it, and forwarding would call back into itself.
        adListener = adObjectRef.get().getAdListener();
    }

    @Override
    public void stopAd() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setAdListener(internalAdListener);
        }
    }

    @Override
    public void prepareAd() {
    }

    /**
     * Builds the paid-event job once per load from a getter and setter for the view's
     * OnPaidEventListener, plus a RevenueCollector on the shared scope and dispatcher. show clears
     * it so the next load creates a fresh one.
     */
    public final void initPaidEventHandler() {
        if (paidEventHandler != null) {
            return;
        }
        paidEventHandler = new AdScopeJob(
                () -> adObjectRef.get().getOnPaidEventListener(),
                listener -> {
                    adObjectRef.get().setOnPaidEventListener(listener);
                    // The setter is a Kotlin function type, so the lambda has to return Unit.
                    return Unit.INSTANCE;
                },
                scope,
                eventDispatcher,
                new RevenueCollector(scope, eventDispatcher)
        );
    }


    @Override
    public Object createAdObject() {
        return internalAdListener;
    }

    public final AdListener internalAdListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Runs on the main thread in this order: restart, then adapter onStop, then the app
            // listener; onClose runs only when an app listener exists.
            AdUtils.runOnMainThread(() -> {
                restart();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onStop();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                    onClose();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (adListener != null) {
                adListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The load is not forwarded from here. setAdView ignores its argument and reads the
            // view from adObjectRef, and the app hears onAdLoaded later from that method's
            // callback.
            restart();
            setAdView(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AdUtils.runOnMainThread(() -> {
                if (adNetworkHandler != null) {
                    // The adapter receives the banner view itself as its ad object when the ad
                    // opens.
                    adNetworkHandler.setAdObject(adObjectRef.get());
                }
                if (adListener != null) {
                    adListener.onAdOpened();
                    onDetach();
                }
            });
        }
    };

    public AdInstanceInfo createAdInfo(AdManagerAdView adView, String formatsData, Object data) {
        // As a side effect, the view's ad unit id is stored in the shared adUnitId field.
        adUnitId = adView.getAdUnitId();
        return new AdInstanceInfo(AdSdk.GAM, adView, AdFormat.BANNER, adUnitId);
    }

    @Override
    public void setAdView(Object newObj) {
        // The listener hub is reset before each load is analysed.
        if (listenerHub != null) {
            listenerHub.reset();
        }
        DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
        // With no view, or when verification is unavailable, the app hears onAdLoaded immediately
        // and no analysis runs. A not-verify reason is still reported to the hub, using AdSdk.NONE
        // and an empty unit id when the view is missing.
        if (adObjectRef == null || adObjectRef.get() == null || notVerifyReason != null) {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (notVerifyReason != null && listenerHub != null) {
                listenerHub.notifyAdAnalyzed(adObjectRef == null ? null : adObjectRef.get(),
                        AdFormat.BANNER,
                        AdSdk.NONE,
                        adObjectRef == null || adObjectRef.get() == null ? "" : adObjectRef.get().getAdUnitId(),
                        notVerifyReason,
                        ahListener
                );
            }
            return;
        } else {
            initPaidEventHandler();
        }
        // Uses the mediation adapter class name from the response info, or the GAM name when there
        // is no response info.
        String sdk = adObjectRef.get().getResponseInfo() != null ? adObjectRef.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
        AdInstanceInfo adInfo = createAdInfo(adObjectRef.get(), null, null);
        if (adObjectRef.get().getAdSize() != null) {
            adInfo.setSizeInfo(new AdDimensions(AdFormat.BANNER, adObjectRef.get().getAdSize().getWidth(), adObjectRef.get().getAdSize().getHeight()));
        }
        String finalSdk = sdk;
        TaskExecutor.getInstance().executeBackgroundWithCallback(new RunnableTask(() -> {
            // The view may have been collected by the time the background task runs.
            if (adObjectRef == null || adObjectRef.get() == null) {
                return;
            }
            AdResponseParser.forwardAdapterCredentials(adObjectRef.get().getResponseInfo(), adInfo);
            AdResponseParser.forwardBiddingWinner(adObjectRef.get(), adInfo, finalSdk);
            requestAds(adObjectRef.get(), adInfo, finalSdk);
            // Returns before the adapter is touched when handleNoRequest reports no usable
            // currentRequest.
            if (handleNoRequest(currentRequest, AdFormat.BANNER)) return;
            adNetworkHandler = currentRequest.getAdapter();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                // The paid-event job is notified only after the adapter has received the loaded
                // ad.
                if (paidEventHandler != null) {
                    paidEventHandler.notifyCreated(true);
                }
            }
        }), finished -> {
            // This is where the app's onAdLoaded is finally delivered, on the main thread; onReset
            // runs only when an app listener exists.
            AdUtils.runOnMainThread(() -> {
                if (adListener != null) {
                    adListener.onAdLoaded();
                    onReset();
                }

            });
        });
    }

    @Override
    public void show() {
        // Dropping the paid-event job lets the next setAdView build a new one, and the app's
        // listener is put back before the base show runs.
        if (paidEventHandler != null) {
            paidEventHandler.clear();
            paidEventHandler = null;
        }
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setAdListener(adListener);
        }
        super.show();
    }
}
