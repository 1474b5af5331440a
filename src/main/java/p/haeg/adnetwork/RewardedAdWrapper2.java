package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxRewardedAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * Sits between a MAX rewarded ad and the app's listener, runs verification on each load and delays
 * or blocks callbacks as needed.
 */
public class RewardedAdWrapper2 extends AdUnitController<MaxRewardedAd> {

    public final AtomicBoolean closeCalled = new AtomicBoolean(false);
    public final AtomicBoolean revenueHooked = new AtomicBoolean(false);
    public final AtomicBoolean displayed = new AtomicBoolean(false);
    public MaxAdRevenueListener extraRevenueListener;
    public long lastClickTime;
    public final MaxRewardedAdListener listener;
    public WeakReference<MaxAd> lastShownAd = null;
    public RewardedConfigHolder rewardedManager;


    public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Clears the close and display flags from the previous show before handling the new
            // ad.
            restart();
            DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
            // When verification is unavailable, the load is forwarded straight to the app, and no
            // hook or analysis takes place.
            if (notVerifyReason != null) {
                if (listener != null) {
                    listener.onAdLoaded(ad);
                    onReset();
                }
                if (listenerHub != null) {
                    listenerHub.notifyAdAnalyzed(adObjectRef != null ? adObjectRef.get() : null, AdFormat.REWARDED, AdSdk.NONE, ad.getAdUnitId(), notVerifyReason, ahListener);
                }
                return;
            }

            hookRevenueListener();

            // Analysis runs in the background. The app's onAdLoaded is always delivered afterwards
            // on the main thread, even if the ad object has been collected by then.
            TaskExecutor.getInstance().executeBackgroundWithCallback(new RunnableTask(() -> {
                if (adObjectRef != null && adObjectRef.get() != null) {
                    AdInstanceInfo fetchedData = createAdInfo(adObjectRef.get(), null, null);
                    fetchedData.setAdUnitId(ad.getCreativeId());
                    fetchedData.setAuctionId(ad.getNetworkPlacement());
                    MaxAdHelper maxAdHelper = MaxAdHelper.INSTANCE;
                    fetchedData.setBundle(maxAdHelper.getCredentials(ad));
                    fetchedData.setJsonData(maxAdHelper.buildRevenueJson(ad));
                    String className;
                    if (inAppBidding != null) {
                        String adapterClass = fetchedData.getBundle() != null ? fetchedData.getBundle().getString("adapter_class") : "";
                        className = adapterClass != null ? adapterClass : maxAdHelper.getNetworkAdapterName(ad);
                    } else {
                        className = maxAdHelper.getNetworkAdapterName(ad);
                    }

                    requestAds(ad, fetchedData, className);
                    if (!handleNoRequest(currentRequest, AdFormat.REWARDED)) {
                        adNetworkHandler = currentRequest.getAdapter();
                        if (adNetworkHandler != null) {
                            adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                        }
                    }
                }
            }), result -> AdUtils.runOnMainThread(() -> {
                if (listener != null) {
                    listener.onAdLoaded(ad);
                    onReset();
                }

            }));
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Kept so that a blocked ad can be reported as hidden later by notifyHiddenIfShown.
            lastShownAd = new WeakReference<>(ad);
            displayed.set(true);
            if (listenerHub != null) {
                listenerHub.markDisposed();
            }
            if (adNetworkHandler != null) {
                createInterceptor(ad);
                adNetworkHandler.setAdObject(adObjectRef.get());
            }
            if (listener != null) {
                listener.onAdDisplayed(ad);
                onDetach();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (AdSdkManager.INSTANCE.getNotVerifyReason() != null) {
                if (listener != null) {
                    listener.onAdHidden(ad);
                    onClose();
                }
                return;
            }

            // Ignores a hidden event that arrives before display, as well as any repeat. This lets
            // onAdBlocked and the SDK both call here without the app getting two callbacks.
            if (!displayed.get() || closeCalled.get()) {
                return;
            }

            closeCalled.set(true);
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
                adNetworkHandler.onStop();
            }
            // Forward the hidden callback only once any pending close-related events have been handled
            eventDispatcher.awaitEvents(
                    new AdEventType2[]{
                            AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                            AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                            AdEventType2.ON_AD_BLOCKED,
                            AdEventType2.ON_AD_CLOSED
                    },
                    () -> {
                        // The app is told the ad was hidden only after the listed events resolve.
                        // It is delayed by one second when isUnavailable is true.
                        AdUtils.runOnMainThreadDelayed(() -> {
                            if (listener != null) {
                                listener.onAdHidden(ad);
                                onClose();
                            }
                        }, getDelay());
                        return Unit.INSTANCE;
                    }
            );
        }

        public final void createInterceptor(MaxAd ad) {
            adLoader = MaxRewardInterceptor.Companion.create(new MediationRewardInterceptorParams<>(
                    new WeakReference<>(ad),
                    adNetworkHandler.getAdSession().getEventBus(),
                    adNetworkHandler.getAdSession().getScope(),
                    rewardedManager,
                    new WeakReference<>(listener)));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (listener != null) {
                listener.onAdDisplayFailed(ad, error);
            }
            onAttach();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            long currentClick = System.currentTimeMillis();
            // Ignore clicks arriving within 200 ms of the previous one
            if (currentClick - lastClickTime >= 200) {
                lastClickTime = currentClick;
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClicked();
                }
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
            // The reward is forwarded only when tryLoad accepts the ad, so a blocked ad grants
            // nothing.
            if (tryLoad(ad)) {
                if (listener != null) {
                    listener.onUserRewarded(ad, maxReward);
                }
            }
        }

        public final long getDelay() {
            if (isBlockedOrNotVerified()) {
                return TimeUnit.SECONDS.toMillis(1);
            }
            return 0;
        }

    };

    public RewardedAdWrapper2(MediationParams mediationParams) {
        super(mediationParams);
        initRewardedManager();
        listener = (MaxRewardedAdListener) mediationParams.getAdListener();
        refresh();
        // Starting the clock here means a click within 200 ms of construction is dropped.
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void restart() {
        super.restart();
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setRevenueListener(extraRevenueListener);
        }
        // The original listener is back in place, so the next load hooks it again.
        revenueHooked.set(false);
        // Resetting these flags allows the next shown ad to deliver onAdHidden once.
        closeCalled.set(false);
        displayed.set(false);
        if (lastShownAd != null) {
            lastShownAd.clear();
        }
        lastShownAd = null;
    }

    public final void notifyHiddenIfShown() {
        // Fires only for an ad that was displayed and is still reachable. The closeCalled guard in
        // onAdHidden stops duplicates.
        if (displayed.get() && lastShownAd != null && lastShownAd.get() != null) {
            adListener.onAdHidden(lastShownAd.get());
        }
    }

    public final MaxAdRevenueListener revenueAdListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            if (eventDispatcher != null) {
                MaxAdHelper maxAdHelper = MaxAdHelper.INSTANCE;
                eventDispatcher.publish(AdEventType2.ON_REVENUE_EXTRACTED,
                        maxAdHelper.buildRevenueJson(ad));
            }
            if (extraRevenueListener != null) {
                extraRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    // Replaces the ad's revenue listener with ours, keeping the original one to forward to
    public final void hookRevenueListener() {
        if (!revenueHooked.get() && adObjectRef != null && adObjectRef.get() != null) {
            // Set before the checks, so a failed hook is not retried until restart().
            revenueHooked.set(true);

            if (!AdUtils.isClassLoadable("com.applovin.impl.mediation.ads.MaxRewardedAdImpl")) {
                return;
            }

            MaxRewardedAdImpl impl = ReflectionSearch.findInstanceOrNull(MaxRewardedAdImpl.class, adObjectRef.get(), 0);
            if (impl == null) {
                return;
            }

            // The previous listener is read by reflection, so revenue callbacks still reach it
            // through revenueAdListener.
            extraRevenueListener = ReflectionUtils.getFieldValueAtDepth(impl, "revenueListener", 2, MaxAdRevenueListener.class);

            adObjectRef.get().setRevenueListener(revenueAdListener);
            // Both the public ad and its inner implementation get our listener, so payouts are
            // published to eventDispatcher whichever path fires.
            impl.setRevenueListener(revenueAdListener);
        }
    }

    @Override
    public void prepareAd() {
        eventHandlers.add(
                new EventBusParams(AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, this::onForceClosed)
        );
        eventHandlers.add(
                new EventBusParams(AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, this::onForceClosed)
        );
    }

    public final void initRewardedManager() {
        rewardedManager = (RewardedConfigHolder) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public final Unit onForceClosed(Object o) {
        // Both force-close events route here, and each injects the fullscreen state with value 0
        // into the ad object.
        MaxAdHelper.INSTANCE.injectFullscreenEnum(adObjectRef.get(), 0);
        return Unit.INSTANCE;
    }

    @Override
    public void startAd() {

    }

    @Override
    public void stopAd() {

    }

    @Override
    public void release() {
        super.release();
        // Re-fetches the shared config holder after release, so the wrapper stays usable for
        // another load.
        initRewardedManager();
    }

    @Override
    public Object createAdObject() {
        return adListener;
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] adBlockReason) {
        super.onAdBlocked(adBlockReason);
        if (AdUtils.isClassLoadable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener")) {
            MaxRewardedAdapterListener adapterListener = ReflectionSearch.findInstanceCached(AdObjectType.APPLOVIN_REWARDED_ADAPTER_LISTENER, MaxRewardedAdapterListener.class, adObjectRef.get(), 4);
            if (adapterListener != null) {
                adapterListener.onRewardedAdHidden();
            }
            // After the adapter listener is told the ad was hidden, the app receives its own
            // hidden callback if the ad had been shown.
            notifyHiddenIfShown();
        }
        return Unit.INSTANCE;
    }


    @Override
    public AdInstanceInfo createAdInfo(MaxRewardedAd ad, String placement, Object rawAd) {
        // Has a side effect: it records the ad unit id on this wrapper.
        adUnitId = ad.getAdUnitId();
        return new AdInstanceInfo(AdSdk.MAX, ad, AdFormat.REWARDED, adUnitId);
    }
}
