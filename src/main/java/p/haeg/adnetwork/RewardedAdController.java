/*
 * Intercepts GAM rewarded ads by handing the SDK its own load callback (adLoadListener). Once an
 * ad loads, it swaps the ad's full-screen callback for a wrapper (fullScreenListener) that reports
 * to adNetworkHandler before forwarding to the app's cached callback. A load runs onAdLoaded, then
 * setAdView, which stores the ad, builds its info and calls requestAds in a background task. Back
 * on the main thread it tells the app's load callback, hooks paid events and installs the wrapper.
 * show() puts the app's callback back and nulls the controller's callbacks and listeners, so
 * getAdObject returns null afterwards.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * Controller for GAM rewarded ads.
 */
public class RewardedAdController extends AdUnitController<AHGamRewardedAd> {
    /**
     * The callback given to the GAM SDK for loading; created by the instance initializer, returned
     * by getAdObject and createAdObject, and nulled by show().
     */
    public RewardedAdLoadCallback adLoadListener;
    /**
     * The app's own full-screen callback, read off the loaded ad in setAdView; every wrapper
     * method forwards to it when it is non-null, and show() reinstalls it on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * The intercepting callback that stopAd installs on the ad; onDismissed also calls it directly
     * when the ad is blocked while on screen.
     */
    public FullScreenContentCallback fullScreenListener;
    /**
     * The app's load callback, taken from MediationParams.getAdListener(); the cast throws
     * ClassCastException if that listener is of another type.
     */
    public RewardedAdLoadCallback loadCallback;
    public GamRewardedConfig mediationAdapter;
    public AdBlockCallback blockReasonListener;
    /**
     * Set by the first dismissal that passes through the wrapper, so a block-on-display dismissal
     * followed by the real close forwards only once; setAdView and show() reset it.
     */
    public final AtomicBoolean dismissed = new AtomicBoolean(false);

    /**
     * Created by setupPaidEvents for each stored ad and cleared by releasePaidEventHelper, which
     * show() calls.
     */
    public AdScopeJob paidEventTracker = null;

    public RewardedAdController(MediationParams params, AdBlockCallback callback) {
        super(params);
        blockReasonListener = callback;
        // This runs after the instance initializer block, so both wrapper callbacks already exist
        // when refresh() is called; blockReasonListener is set before that too.
        initFromFactory(params);
    }

    public RewardedAdController(MediationParams params) {
        super(params);
        initFromFactory(params);
    }

    @Override
    public void startAd() {
    }

    @Override
    public void stopAd() {
        if (adObjectRef.get() != null && adObjectRef.get().getGamRewardedAd() != null) {
            if (adNetworkHandler != null) {
                // Decorate FullScreenContentCallback, original callback (if non-null) will be
                // called inside after interception and tracking
                adObjectRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
            }
        }
    }

    /**
     * Clears the job and drops the reference; a second call does nothing because of the null
     * check.
     */
    public final void releasePaidEventHelper() {
        if (paidEventTracker != null) {
            paidEventTracker.clear();
            paidEventTracker = null;
        }
    }

    public final void loadMediationAdapter() {
        // Fetches the adapter object registered for GAM rewarded and casts it to
        // GamRewardedConfig; setupThreadSafeInterceptor later passes it to the reward interceptor.
        mediationAdapter = (GamRewardedConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, AdFormat.REWARDED);
    }

    public final void initFromFactory(MediationParams params) {
        loadMediationAdapter();
        loadCallback = (RewardedAdLoadCallback) params.getAdListener();
        refresh();
    }

    @Override
    public void release() {
        super.release();
        // The adapter is fetched again after the base release, so mediationAdapter holds the
        // manager's GAM rewarded adapter as of this call.
        loadMediationAdapter();
    }

    @Override
    public Object getAdObject() {
        // The controller's ad object is the load callback itself, so this returns null once show()
        // has run.
        return adLoadListener;
    }

    @Override
    public void prepareAd() {
        // Dismiss the ad when it gets blocked while on display
        eventHandlers.add(new EventBusParams<Boolean>(AdEventType2.ON_AD_BLOCKING_ON_DISPLAY, this::onDismissed));
    }

    // Intercepting callbacks handed to the GAM SDK
    {
        adLoadListener = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // restart() runs before setAdView; setAdView then resets the dismissal gate and
                // listenerHub for the new ad.
                restart();
                setAdView(rewardedAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load skips setAdView entirely, so nothing is stored and only the app's
                // callback hears about it.
                super.onAdFailedToLoad(loadAdError);
                if (loadCallback != null) {
                    loadCallback.onAdFailedToLoad(loadAdError);
                }
            }
        };

        fullScreenListener = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Clicks reach the handler before the app's callback.
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClicked();
                }
                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // When AdSdkManager reports a not-verify reason, the dismissal is passed straight
                // through, without the dismissed gate or the event wait; onClose runs only if the
                // app registered a callback.
                if (AdSdkManager.INSTANCE.getNotVerifyReason() != null) {
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdDismissedFullScreenContent();
                        onClose();
                    }
                } else if (!dismissed.get()) {
                    dismissed.set(true);
                    super.onAdDismissedFullScreenContent();
                    if (adNetworkHandler != null) {
                        adNetworkHandler.onAdClosed();
                    }
                    // Forwarding to the app waits on awaitEvents for these four event types.
                    AdEventType2[] debounceEvents = {
                            AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                            AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                            AdEventType2.ON_AD_BLOCKED,
                            AdEventType2.ON_AD_CLOSED
                    };
                    eventDispatcher.awaitEvents(debounceEvents, () -> {
                        // The app callback and onClose go through runOnMainThread, while the
                        // cleanup below sits outside that block.
                        AdUtils.runOnMainThread(() -> {
                            if (fullScreenCallback != null) {
                                fullScreenCallback.onAdDismissedFullScreenContent();
                                onClose();
                            }
                        });

                        // Release the ad object once the awaited events have been dispatched
                        if (adObjectRef.get() != null) {
                            if (adObjectRef.get().getGamRewardedAd() != null) {
                                adObjectRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
                            }
                            adObjectRef.get().setRewardedAd(null);
                        }
                        return Unit.INSTANCE;
                    });
                }
            }


            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show gets the same detach-and-drop cleanup as a dismissal, without
                // waiting on events, followed by onDetach.
                super.onAdFailedToShowFullScreenContent(adError);
                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
                }

                if (adObjectRef.get() != null) {
                    if (adObjectRef.get().getGamRewardedAd() != null) {
                        adObjectRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
                    }
                    adObjectRef.get().setRewardedAd(null);
                }

                onDetach();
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

                // Marks listenerHub disposed once content is showing; setAdView resets it for the
                // next ad.
                listenerHub.markDisposed();

                if (adNetworkHandler != null && adObjectRef.get() != null) {
                    // The reward interceptor is built before the GAM ad is handed to the handler,
                    // and only when both a handler and a stored ad exist.
                    setupThreadSafeInterceptor();
                    adNetworkHandler.setAdObject(adObjectRef.get().getGamRewardedAd());
                }

                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdShowedFullScreenContent();
                    // onDetach fires only when the app registered its own full-screen callback.
                    onDetach();
                }
            }

            private void setupThreadSafeInterceptor() {
                // The GAM ad is held through a WeakReference, so the interceptor does not keep it
                // reachable; the created interceptor is stored in adLoader.
                MediationRewardInterceptorParams<com.google.android.gms.ads.OnUserEarnedRewardListener> creationParams = new MediationRewardInterceptorParams<>(
                        new WeakReference<>(adObjectRef.get().getGamRewardedAd()),
                        adNetworkHandler.getAdSession().getEventBus(),
                        adNetworkHandler.getAdSession().getScope(),
                        mediationAdapter,
                        null
                );
                adLoader = MediationRewardInterceptor.Companion.create(creationParams);
            }
        };
    }

    @Override
    public Object createAdObject() {
        return getAdObject();
    }

    @Override
    public AdInstanceInfo createAdInfo(AHGamRewardedAd adObject, String requestId, Object requestObject) {
        RewardedAd gamRewardedAd = adObject.getGamRewardedAd();

        // adUnitId is overwritten only when a GAM ad is stored; otherwise the field keeps its
        // earlier value.
        if (gamRewardedAd != null) {
            adUnitId = gamRewardedAd.getAdUnitId();
        }
        return new AdInstanceInfo(AdSdk.GAM, gamRewardedAd, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void setAdView(Object adObject) {
        // The dismissal gate and listenerHub are reset before anything else, including the null
        // return below.
        dismissed.set(false);
        listenerHub.reset();
        RewardedAd ad;
        if (adObject == null) {
            return;
        }
        ad = (RewardedAd) adObject;
        DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
        // The full path needs a stored holder and no not-verify reason; otherwise the else branch
        // only forwards onAdLoaded and, when a reason exists, reports it to listenerHub with
        // AdSdk.NONE.
        if (adObjectRef != null && adObjectRef.get() != null && notVerifyReason == null) {
            adObjectRef.get().setRewardedAd(ad);

            String adapterName = null;
            // Picks the class name of the first adapter response that has no error and a non-empty
            // class name. For example, with responses [failed, ok with empty name, ok with name
            // N], the loop skips the first two and takes N. Any exception while reading the
            // responses is logged and ignored, which leaves the name null.
            try {
                ResponseInfo responseInfo = ad.getResponseInfo();
                List<AdapterResponseInfo> adapterResponses = responseInfo.getAdapterResponses();
                for (AdapterResponseInfo response : adapterResponses) {
                    if (response.getAdError() == null) {
                        if (!TextUtils.isEmpty(response.getAdapterClassName())) {
                            adapterName = response.getAdapterClassName();
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
            // Falls back to the GAM SDK name when no response qualified.
            if (adapterName == null) adapterName = AdSdk.GAM.getName();

            // Lambdas can only capture effectively final locals, and adapterName is reassigned
            // above.
            String finalAdapterName = adapterName;
            var adInfoTask = new RunnableTask(() -> {
                // The holder is re-checked when the task runs, since it may have been cleared by
                // then.
                if (adObjectRef == null || adObjectRef.get() == null) {
                    return;
                }

                AdInstanceInfo adInfo = createAdInfo(adObjectRef.get(), null, null);
                AdResponseParser.forwardAdapterCredentials(ad.getResponseInfo(), adInfo);
                AdResponseParser.forwardBiddingWinner(ad, adInfo, finalAdapterName);

                requestAds(adObjectRef.get().getGamRewardedAd(), adInfo, finalAdapterName);

                // Only when handleNoRequest returns false does the controller take its handler
                // from currentRequest and report the load to it; if the handler stays null, stopAd
                // later leaves the app's callback on the ad.
                if (!handleNoRequest(currentRequest, AdFormat.REWARDED)) {
                    adNetworkHandler = currentRequest.getAdapter();

                    if (adNetworkHandler != null) {
                        adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                    }
                }
            });
            // After the task, the app's onAdLoaded runs first, so a full-screen callback it sets
            // there is captured below. Paid events are then hooked, the app callback is cached,
            // and stopAd swaps in the wrapper. Caching after stopAd would capture the wrapper
            // itself.
            TaskExecutor.getInstance().executeBackgroundWithCallback(adInfoTask, result -> {
                AdUtils.runOnMainThread(() -> {
                    if (loadCallback != null) {
                        loadCallback.onAdLoaded(ad);
                        onReset();
                    }
                    setupPaidEvents(ad);
                    // Cache the original user callback
                    fullScreenCallback = ad.getFullScreenContentCallback();
                    // Decorate and preserve FullScreenContentCallback
                    stopAd();
                });
            });
        } else {
            AdUtils.runOnMainThread(() -> {
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(ad);
                }
                if (notVerifyReason != null) {
                    if (listenerHub != null) {
                        listenerHub.notifyAdAnalyzed(adObjectRef != null ? adObjectRef.get() : null, AdFormat.REWARDED,
                                AdSdk.NONE, ad.getAdUnitId(), notVerifyReason, ahListener);
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        if (adObjectRef.get() != null) {
            if (adObjectRef.get().getGamRewardedAd() != null) {
                if (adNetworkHandler != null) {
                    // Reinstalls the app's callback in place of the wrapper, under the same
                    // handler-non-null condition stopAd used to install it.
                    adObjectRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenCallback);
                }
            }
        }
        // From here on, the wrapper, the load callback and the app callback are null, and so is
        // the paid-event job once the method finishes.
        fullScreenCallback = null;
        adLoadListener = null;
        fullScreenListener = null;
        dismissed.set(false);
        super.show();
        loadCallback = null;
        blockReasonListener = null;
        releasePaidEventHelper();
    }

    public final void setupPaidEvents(RewardedAd rewardedAd) {
        // The job receives a getter and a setter for the ad's OnPaidEventListener, so it can read
        // and replace that listener; each call overwrites the field.
        this.paidEventTracker = (AdScopeJob) new AdScopeJob(
                rewardedAd::getOnPaidEventListener,
                listener -> {
                    rewardedAd.setOnPaidEventListener(listener);
                    return Unit.INSTANCE;
                },
                scope,
                eventDispatcher,
                null
        );
    }

    public final Unit onDismissed(boolean isClosed) {
        try {
            // Routes a block-on-display through the wrapper's dismiss path, so it is subject to
            // the same dismissed gate; any exception is logged and ignored.
            AdUtils.runSafely(() -> fullScreenListener.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] reason) {
        super.onAdBlocked(reason);

        // Only the two-argument constructor sets this listener, and show() clears it.
        if (blockReasonListener != null) {
            blockReasonListener.onBlocked(reason);
        }
        return Unit.INSTANCE;
    }
}
