/*
 * Wraps an AdMob banner AdView so that the engine sees its callbacks and checks each loaded ad
 * before the app hears about it. startAd stores the listener already set on the AdView, stopAd
 * puts bannerListener in its place, and bannerListener forwards every event to that stored
 * listener. When AdMob reports a load, bannerListener calls setAdView, which parses the response
 * and requests analysis on a background task; only after that finishes is the app's onAdLoaded
 * called, back on the main thread. show puts the app's listener back and drops the paid-event
 * wrapper, so the next load builds a fresh one.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import kotlin.Unit;

public class AdMobBannerAdapter extends AdUnitController<AdView> {
    /**
     * The listener that was on the AdView before the swap, read in startAd; when null, each
     * callback below still runs its own work but forwards nothing.
     */
    public AdListener adListener = null;
    /**
     * Created at most once per load by initPaidEventListener; show clears it and sets it to null.
     */
    public AdScopeJob paidEventHelper = null;

    public AdMobBannerAdapter(MediationParams mediationParams) {
        super(mediationParams);
        // Runs the base controller's refresh as part of construction, before any listener swap has
        // happened.
        refresh();
    }

    /**
     * Installed on the AdView by stopAd; each override calls the AdListener default first, then
     * forwards to adListener.
     */
    public final AdListener bannerListener = new AdListener() {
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
            // Posted to the main thread, so the handler stop, restart and forwarding run after
            // this callback returns rather than inside it.
            AdUtils.runOnMainThread(() -> {
                if (adNetworkHandler != null) {
                    adNetworkHandler.onStop();
                }

                restart();
                if (adListener != null) {
                    adListener.onAdClosed();
                    // onClose runs only when there is an app listener to forward to.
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
            // The app's onAdLoaded is not forwarded here; setAdView forwards it once analysis has
            // finished or has been skipped.
            restart();
            // The argument is ignored: setAdView reads the ad from adObjectRef.
            setAdView(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (adNetworkHandler != null) {
                // The handler's ad object is cleared before the app is told the ad opened.
                adNetworkHandler.setAdObject(null);
            }
            if (adListener != null) {
                adListener.onAdOpened();
                onDetach();
            }
        }
    };

    @Override
    public void prepareAd() {

    }

    @Override
    public void startAd() {
        // Reads the listener without a null check, so adObjectRef and its AdView must already be
        // set when this is called.
        adListener = adObjectRef.get().getAdListener();
    }

    @Override
    public void stopAd() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            // Only the AdView's own listener slot changes; adListener keeps the app's listener for
            // forwarding.
            adObjectRef.get().setAdListener(bannerListener);
        }
    }

    @Override
    public void show() {
        if (paidEventHelper != null) {
            // The helper is cleared before the app's listener is restored.
            paidEventHelper.clear();
            paidEventHelper = null;
        }

        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setAdListener(adListener);
        }
        super.show();
    }

    public final void initPaidEventListener() {
        // A second call during the same load does nothing, because the helper is only rebuilt
        // after show has set it back to null.
        if (paidEventHelper != null) return;
        paidEventHelper = new AdScopeJob(
                () -> adObjectRef.get().getOnPaidEventListener(),
                listener -> {
                    adObjectRef.get().setOnPaidEventListener(listener);
                    return Unit.INSTANCE;
                },
                scope,
                eventDispatcher,
                new RevenueCollector(scope, eventDispatcher)
        );
    }

    @Override
    public void setAdView(Object adView) {
        if (listenerHub != null) {
            // Listener hub state from the previous ad is reset before each new load.
            listenerHub.reset();
        }
        DirectMediationAdNotVerifyReason activeNotVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
        // With no AdView or with a not-verify reason, analysis is skipped: the app gets onAdLoaded
        // at once, and the reason is reported when there is one.
        if (adObjectRef == null || adObjectRef.get() == null || activeNotVerifyReason != null) {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (activeNotVerifyReason != null) {
                if (listenerHub != null) {
                    listenerHub.notifyAdAnalyzed((adObjectRef != null) ? adObjectRef.get() : null, AdFormat.BANNER, AdSdk.NONE
                            , (adObjectRef != null && adObjectRef.get() != null) ? adObjectRef.get().getAdUnitId() : "", activeNotVerifyReason, ahListener);
                }
            }
            return;
        } else {
            initPaidEventListener();
            // The mediation adapter class name from the response info is used; with no response
            // info the AdMob SDK name is used instead.
            String mediationAdapterClassName = (adObjectRef.get().getResponseInfo() != null &&
                    adObjectRef.get().getResponseInfo() != null) ? adObjectRef.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
            AdInstanceInfo adInfo = createAdInfo(adObjectRef.get(), null, null);
            // Size information is attached only when the AdView reports a size.
            if (adObjectRef.get().getAdSize() != null) {
                adInfo.setSizeInfo(new AdDimensions(
                        AdFormat.BANNER,
                        adObjectRef.get().getAdSize().getWidth(),
                        adObjectRef.get().getAdSize().getHeight()
                ));
            }
            TaskExecutor.getInstance().executeBackgroundWithCallback(
                    new RunnableTask(() -> {
                        // The AdView is looked up again, because the weak reference may have been
                        // cleared by the time the background task runs.
                        if (adObjectRef != null && adObjectRef.get() != null) {
                            AdResponseParser.forwardAdapterCredentials(adObjectRef.get().getResponseInfo(), adInfo);
                            AdResponseParser.forwardBiddingWinner(adObjectRef.get(), adInfo, mediationAdapterClassName);
                            requestAds(adObjectRef.get(), adInfo, mediationAdapterClassName);

                            // Only when handleNoRequest returns false is the adapter of
                            // currentRequest made the handler, given the loaded ad object, and the
                            // paid-event helper told that it was created.
                            if (!handleNoRequest(currentRequest, AdFormat.BANNER)) {
                                adNetworkHandler = currentRequest.getAdapter();
                                if (adNetworkHandler != null) {
                                    adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                                    if (paidEventHelper != null) {
                                        paidEventHelper.notifyCreated(true);
                                    }
                                }
                            }
                        }
                    }), result ->
                            AdUtils.runOnMainThread(() -> {
                                        if (adListener != null) {
                                            adListener.onAdLoaded();
                                            onReset();
                                        }
                                    }
                            ));
        }
    }

    public AdInstanceInfo createAdInfo(AdView adObject, String adUnitId, Object adResponse) {
        // adUnitId and adResponse are not used: the unit id always comes from the AdView and is
        // also stored in the field.
        this.adUnitId = adObject.getAdUnitId();
        AdInstanceInfo adInstanceInfo = new AdInstanceInfo(AdSdk.ADMOB, adObject, AdFormat.BANNER, this.adUnitId);
        return adInstanceInfo;
    }

    @Override
    public Object createAdObject() {
        // Returns no ad object; the AdView reaches this adapter through adObjectRef instead.
        return null;
    }
}
