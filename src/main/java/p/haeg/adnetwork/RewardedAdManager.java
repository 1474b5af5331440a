/*
 * Sits between an app's rewarded ad from Google Mobile Ads and the app's callbacks. loadCallback
 * is the load listener handed out by getAdObject, and showCallback is put on the ad as its
 * full-screen callback. After a load with the wrapped ad present and no not-verify reason, it
 * finds the serving adapter and builds the ad info in a background task. The main-thread callback
 * then forwards the load, wires paid-event interception and swaps the app's callback for
 * showCallback. showCallback notifies the handler and forwards each event to the saved app
 * callback; show puts that callback back and drops all listeners.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class RewardedAdManager extends AdUnitController<AHAdMobRewardedAd> {

    /**
     * One-shot guard so the dismissal path runs once per loaded ad; it is reset on each load and
     * in show.
     */
    public final AtomicBoolean isDismissed = new AtomicBoolean(false);
    /**
     * The app's own full-screen callback, captured from the ad after load so showCallback can
     * forward to it.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * Paid-event interception job created in setupPaidEvents; cancelPendingTask clears it.
     */
    public AdScopeJob pendingTask = null;
    /**
     * The app's load callback from the mediation params; the cast throws ClassCastException if the
     * listener is of another type.
     */
    public RewardedAdLoadCallback loadListener;
    /**
     * AdMob rewarded adapter config, passed to the reward interceptor in dispatchReward and read
     * again on release.
     */
    public RewardedAdConfig rewardedAdapter;

    public RewardedAdManager(MediationParams mediationParams) {
        super(mediationParams);
        initRewardedAdapter();
        this.loadListener = (RewardedAdLoadCallback) mediationParams.getAdListener();
        refresh();
    }

    /**
     * Each override calls the base implementation before its own work.
     */
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            super.onAdLoaded(ad);

            // Re-arms the dismissal guard for the newly loaded ad.
            isDismissed.set(false);
            restart();
            DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
            // Full analysis runs only when the wrapped ad is still reachable and no not-verify
            // reason is set; otherwise the load is forwarded at once and, when a reason exists,
            // reported through listenerHub.
            if (adObjectRef != null && adObjectRef.get() != null && notVerifyReason == null) {
                adObjectRef.get().setRewardedAd(ad);

                List<AdapterResponseInfo> adapterResponses = ad.getResponseInfo().getAdapterResponses();
                String bundle = null;
                // Takes the class name of the first adapter response without an error: for
                // responses [A failed, B ok, C ok] it picks B. If none qualifies, the ADMOB name
                // is used.
                for (AdapterResponseInfo responseInfo : adapterResponses) {
                    if (responseInfo.getAdError() == null && !TextUtils.isEmpty(responseInfo.getAdapterClassName())) {
                        bundle = responseInfo.getAdapterClassName();
                        break;
                    }
                }

                if (bundle == null) {
                    bundle = AdSdk.ADMOB.getName();
                }

                String finalBundle = bundle;
                TaskExecutor.getInstance().executeBackgroundWithCallback(new RunnableTask(() -> {
                    if (adObjectRef != null && adObjectRef.get() != null) {
                        AdInstanceInfo adData = createAdInfo(adObjectRef.get(), null, null);
                        AdResponseParser.forwardAdapterCredentials(ad.getResponseInfo(), adData);
                        AdResponseParser.forwardBiddingWinner(ad, adData, finalBundle);
                        requestAds(adObjectRef.get().getAdMobRewardedAd(), adData, finalBundle);
                        // Only when handleNoRequest returns false does the request's adapter
                        // become adNetworkHandler and receive the ad object.
                        if (!handleNoRequest(currentRequest, AdFormat.REWARDED)) {
                            adNetworkHandler = currentRequest.getAdapter();
                            if (adNetworkHandler != null) {
                                adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                            }
                        }
                    }
                }), it -> AdUtils.runOnMainThread(() -> {
                    handleRewardedLoaded(ad);
                    setupPaidEvents(ad);
                    // Must run before stopAd: after the swap, getFullScreenContentCallback would
                    // return showCallback, and forwarding would call itself.
                    fullScreenCallback = ad.getFullScreenContentCallback();
                    stopAd();
                }));
            } else {
                handleRewardedLoaded(ad);
                if (notVerifyReason != null && listenerHub != null) {
                    listenerHub.notifyAdAnalyzed(adObjectRef != null ? adObjectRef.get() : null, AdFormat.REWARDED, AdSdk.NONE,
                            ad.getAdUnitId(), notVerifyReason, ahListener);
                }
            }
        }

        public final void setupPaidEvents(RewardedAd ad) {
            // Gives AdScopeJob a getter and a setter for the ad's paid-event listener so it can
            // read and replace it.
            pendingTask = new AdScopeJob(ad::getOnPaidEventListener, it -> {
                ad.setOnPaidEventListener(it);
                return Unit.INSTANCE;
            }, scope, eventDispatcher, null);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public FullScreenContentCallback showCallback = new FullScreenContentCallback() {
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
            // Only the first dismissal per load proceeds, whether it comes from the ads SDK or
            // from notifyDismissed.
            if (isDismissed.get()) return;
            isDismissed.set(true);

            super.onAdDismissedFullScreenContent();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }

            // These four event types are passed to awaitEvents together with the work to run:
            // forward the dismissal on the main thread, then detach the callback and the ad from
            // the wrapper.
            AdEventType2[] events = new AdEventType2[]{
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdEventType2.ON_AD_BLOCKED,
                    AdEventType2.ON_AD_CLOSED
            };

            eventDispatcher.awaitEvents(events, () -> {
                AdUtils.runOnMainThread(() -> {
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdDismissedFullScreenContent();
                        onClose();
                    }
                });
                // The callback is cleared on the ad before the wrapper drops its reference to the
                // ad.
                if (adObjectRef.get() != null && adObjectRef.get().getAdMobRewardedAd() != null) {
                    adObjectRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                if (adObjectRef.get() != null) {
                    adObjectRef.get().setRewardedAd(null);
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);

            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }

            // Same cleanup as after a dismissal, followed by onAttach.
            if (adObjectRef.get() != null && adObjectRef.get().getAdMobRewardedAd() != null) {
                adObjectRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            // adObjectRef.get() is checked for null before the ad is cleared.
            if (adObjectRef.get() != null) {
                adObjectRef.get().setRewardedAd(null);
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
                // Both steps need a handler; dispatchReward builds the reward interceptor from the
                // handler session's event bus and scope.
                dispatchReward();
                adNetworkHandler.setAdObject(adObjectRef.get().getAdMobRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
                onDetach();
            }
        }

        public final void dispatchReward() {
            // The interceptor is kept in the inherited adLoader field.
            adLoader = MediationRewardInterceptor.Companion.create(new MediationRewardInterceptorParams<>(
                    new WeakReference<>(adObjectRef.get().getAdMobRewardedAd()),
                    adNetworkHandler.getAdSession().getEventBus(),
                    adNetworkHandler.getAdSession().getScope(),
                    rewardedAdapter,
                    null
            ));
        }
    };

    @Override
    public void stopAd() {
        // showCallback is installed only when both the rewarded ad and a handler exist; otherwise
        // the app's own callback stays on the ad.
        if (adObjectRef.get() != null && adObjectRef.get().getAdMobRewardedAd() != null && adNetworkHandler != null) {
            adObjectRef.get().getAdMobRewardedAd().setFullScreenContentCallback(showCallback);
        }
    }

    /**
     * Safe to call repeatedly: a second call finds pendingTask null and does nothing.
     */
    public final void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.clear();
            pendingTask = null;
        }
    }

    public final void initRewardedAdapter() {
        AdSdkManager2 adSdkManager2 = AdSdkManager2.getDefaultInstance();
        rewardedAdapter = (RewardedAdConfig) adSdkManager2.getAdapterObject(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    @Override
    public void release() {
        super.release();
        initRewardedAdapter();
    }

    @Override
    public void prepareAd() {
        // When ON_AD_BLOCKING_ON_DISPLAY fires, notifyDismissed runs the dismissal path as if the
        // ad had been closed.
        eventHandlers.add(new EventBusParams<Boolean>(AdEventType2.ON_AD_BLOCKING_ON_DISPLAY, this::notifyDismissed));
    }

    public final Unit notifyDismissed(boolean state) {
        try {
            // The boolean argument is not used; any exception is logged and swallowed.
            AdUtils.runSafely(() -> showCallback.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object createAdObject() {
        return getAdObject();
    }

    @Override
    public Object getAdObject() {
        // The load callback itself serves as the ad object, so createAdObject returns it too.
        return loadCallback;
    }

    @Override
    public void startAd() {
    }

    /**
     * The load reaches the app before the ad is attached to the wrapper; onReset runs only when an
     * app listener exists.
     */
    public final void handleRewardedLoaded(RewardedAd ad) {
        if (loadListener != null) {
            loadListener.onAdLoaded(ad);
            onReset();
        }
        if (adObjectRef.get() != null) {
            adObjectRef.get().setRewardedAd(ad);
        }
    }

    @Override
    public AdInstanceInfo createAdInfo(AHAdMobRewardedAd ahAdView, String bundle, Object methodWrapper) {
        RewardedAd adMobRewardedAd = ahAdView.getAdMobRewardedAd();

        if (adMobRewardedAd != null) {
            // Updates the inherited adUnitId from the ad when one is present; otherwise the
            // previous value is kept.
            adUnitId = adMobRewardedAd.getAdUnitId();
        }

        return new AdInstanceInfo(AdSdk.ADMOB, adMobRewardedAd, AdFormat.REWARDED, adUnitId);
    }


    @Override
    public void show() {
        // Puts the app's captured callback back on the ad so the app receives events directly. It
        // then nulls every callback, re-arms the guard and cancels paid-event work before the base
        // show.
        if (adObjectRef.get() != null && adObjectRef.get().getAdMobRewardedAd() != null && adNetworkHandler != null) {
            adObjectRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        loadCallback = null;
        showCallback = null;
        loadListener = null;
        isDismissed.set(false);
        cancelPendingTask();
        super.show();
    }
}
