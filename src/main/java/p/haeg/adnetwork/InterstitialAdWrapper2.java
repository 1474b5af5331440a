/*
 * Controls an AppLovin MAX interstitial: adListener receives the MAX callbacks, runs this
 * controller's own handling and then forwards each callback to the publisher's listener taken from
 * MediationParams. On load, unless AdSdkManager reports a not-verify reason, the revenue listener
 * is hooked through reflection, an AdInstanceInfo is built on a background task and handed to the
 * network handler, and the publisher's onAdLoaded is posted back on the main thread. The displayed
 * and hiddenHandled flags, reset by restart, make the close path run once per shown ad, and
 * blocking replays that same close path through notifyHiddenIfDisplayed.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdWrapper2 extends AdUnitController<MaxInterstitialAd> {


    /**
     * Publisher's listener; it may be null, in which case the onReset, onDetach and onClose calls
     * tied to it are skipped as well.
     */
    public final MaxAdListener listener;
    /**
     * Set on the first onAdHidden after display so the close handling runs once; cleared again by
     * restart.
     */
    public final AtomicBoolean hiddenHandled = new AtomicBoolean(false);
    /**
     * Not cleared by restart, so the revenue hook is attempted at most once per wrapper, even when
     * the attempt finds nothing.
     */
    public final AtomicBoolean revenueHooked = new AtomicBoolean(false);
    public final AtomicBoolean displayed = new AtomicBoolean(false);
    /**
     * Weak reference to the ad passed to onAdDisplayed, used by notifyHiddenIfDisplayed to replay
     * onAdHidden.
     */
    public WeakReference<MaxAd> shownAd = null;
    /**
     * The revenue listener the SDK held before hooking; revenueListener forwards each payment to
     * it.
     */
    public MaxAdRevenueListener adRevenueListener;

    /**
     * Time of the last accepted click in epoch milliseconds, seeded at construction so a click
     * within 200 ms of creating the wrapper is also ignored.
     */
    public long lastClickTime;


    public InterstitialAdWrapper2(final MediationParams mediationParams) {
        super(mediationParams);
        listener = (MaxAdListener) mediationParams.getAdListener();
        refresh();
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void restart() {
        super.restart();

        if (adObjectRef != null) {
            adObjectRef.get();
        }
        hiddenHandled.set(false);

        displayed.set(false);
        // Dropping the previous ad keeps notifyHiddenIfDisplayed from replaying a close for an ad
        // from an earlier cycle.
        if (shownAd != null) {
            shownAd.clear();
        }
        shownAd = null;

    }

    @Override
    public void prepareAd() {
        // Both force-close triggers, the time limit and the click threshold, route to forceClose.
        eventHandlers.add(new EventBusParams(AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, this::forceClose));
        eventHandlers.add(new EventBusParams(AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, this::forceClose));
    }

    public final MaxAdListener adListener = new MaxAdListener() {

        @Override
        public void onAdLoaded(MaxAd ad) {
            // restart clears displayed and hiddenHandled, so each new load starts a fresh show
            // cycle.
            restart();
            DirectMediationAdNotVerifyReason verifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
            // A non-null reason means the ad is not analysed: the publisher is told at once and
            // the hub gets the reason with AdSdk.NONE, skipping revenue hooking and the background
            // work.
            if (verifyReason != null) {
                if (listener != null) {
                    listener.onAdLoaded(ad);
                    onReset();
                }
                if (listenerHub != null) {

                    listenerHub.notifyAdAnalyzed(
                        adObjectRef != null ? adObjectRef.get() : null,
                        AdFormat.INTERSTITIAL,
                        AdSdk.NONE, ad.getAdUnitId(),
                        verifyReason, ahListener
                    );
                }
                return;
            }


            // Hooked on the calling thread, before the background task is queued.
            registerRevenueListener();

            TaskExecutor.getInstance().executeBackgroundWithCallback(
                new RunnableTask(() -> {
                    // The ad object may have been collected by the time the task runs, in which
                    // case the task builds nothing.
                    if (adObjectRef != null && adObjectRef.get() != null) {
                        AdInstanceInfo inAppBiddingHelper = createAdInfo(adObjectRef.get(), null, null);

                        inAppBiddingHelper.setAdUnitId(ad.getCreativeId());
                        inAppBiddingHelper.setAuctionId(ad.getNetworkPlacement());
                        inAppBiddingHelper.setBundle(MaxAdHelper.INSTANCE.getCredentials(ad));
                        inAppBiddingHelper.setJsonData(MaxAdHelper.INSTANCE.buildRevenueJson(ad));

                        String adapterClassName;
                        // With inAppBidding set, the name comes from the bundle's adapter_class
                        // key and falls back to the MAX network adapter name when that key is
                        // absent; a missing bundle gives an empty string, which is kept as is.
                        // Without inAppBidding the MAX name is used directly.
                        if (inAppBidding != null) {
                            adapterClassName = inAppBiddingHelper.getBundle() != null ? inAppBiddingHelper.getBundle().getString("adapter_class") : "";
                            if (adapterClassName == null) {
                                adapterClassName = MaxAdHelper.INSTANCE.getNetworkAdapterName(ad);
                            }
                        } else {
                            adapterClassName = MaxAdHelper.INSTANCE.getNetworkAdapterName(ad);
                        }

                        requestAds(ad, inAppBiddingHelper, adapterClassName);

                        // Only when a request was made is the network handler taken from it and
                        // told that the ad object has loaded.
                        if (!handleNoRequest(currentRequest, AdFormat.INTERSTITIAL)) {
                            adNetworkHandler = currentRequest.getAdapter();

                            if (adNetworkHandler != null) {
                                adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                            }
                        }
                    }
                }), result -> AdUtils.runOnMainThread(() -> {
                    // Runs on the main thread as the background task's result callback.
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                        onReset();
                    }
                })
            );
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {

            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            shownAd = new WeakReference<>(ad);
            displayed.set(true);
            if (listenerHub != null) {
                listenerHub.markDisposed();
            }
            if (adNetworkHandler != null) {
                adNetworkHandler.setAdObject(adObjectRef.get());
            }
            if (listener != null) {
                listener.onAdDisplayed(ad);
                onDetach();
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

            if (listener != null) {
                listener.onAdDisplayFailed(ad, error);
            }
            // Display failure reattaches whether or not a publisher listener exists.
            onAttach();
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            // When not verified the close is forwarded at once, without waiting for any analysis
            // events.
            if (AdSdkManager.INSTANCE.getNotVerifyReason() != null) {
                if (listener != null) {
                    listener.onAdHidden(ad);
                    onClose();
                }
            } else {
                // Runs only for an ad that was shown and not yet closed; a second onAdHidden, for
                // example one replayed by notifyHiddenIfDisplayed after blocking, is dropped.
                if (displayed.get() && !hiddenHandled.get()) {
                    hiddenHandled.set(true);
                    if (adNetworkHandler != null) {
                        adNetworkHandler.onAdClosed();
                        adNetworkHandler.onStop();
                    }
                    // Passes these four event types and a callback to awaitEvents; the callback
                    // posts the publisher's onAdHidden on the main thread after getDelayMillis.
                    eventDispatcher.awaitEvents(
                        new AdEventType2[] {
                            AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                            AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                            AdEventType2.ON_AD_BLOCKED,
                            AdEventType2.ON_AD_CLOSED
                        },
                        () -> {
                            AdUtils.runOnMainThreadDelayed(
                                () -> {
                                    if (listener != null) {
                                        listener.onAdHidden(ad);
                                        onClose();
                                    }
                                },
                                getDelayMillis()
                            );
                            return kotlin.Unit.INSTANCE;
                        }
                    );
                }
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            long lastClick = System.currentTimeMillis();
            // Clicks within 200 ms of the previous one are ignored.
            if (lastClick - lastClickTime >= 200L) {
                // Example: with lastClickTime 1000, a click at 1150 gives 150 < 200 and is dropped
                // without moving the baseline, while one at 1250 is accepted and becomes the new
                // baseline.
                lastClickTime = lastClick;
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClicked();
                }
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        }



        public final long getDelayMillis() {

            // One second when blocked or not verified, otherwise zero, so after a block the
            // publisher's onAdHidden is held back a second.
            return isBlockedOrNotVerified() ? TimeUnit.SECONDS.toMillis(1) : 0L;
        }


    };

    public final MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            // Publishes the revenue JSON on the event bus first, then forwards to the SDK's
            // original listener if one was captured.
            if (eventDispatcher != null) {
                eventDispatcher.publish(AdEventType2.ON_REVENUE_EXTRACTED, MaxAdHelper.INSTANCE.buildRevenueJson(ad));
            }
            if (adRevenueListener != null) {
                adRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    public final void notifyHiddenIfDisplayed() {
        // Replays onAdHidden only for a displayed ad still reachable through shownAd;
        // hiddenHandled then stops any repeat.
        if (displayed.get() && shownAd != null && shownAd.get() != null) {
            adListener.onAdHidden(shownAd.get());
        }
    }

    /**
     * Replaces the SDK's revenue listener with ours once, keeping the original one to forward to.
     */
    public final void registerRevenueListener() {
        if (!revenueHooked.get() && adObjectRef != null && adObjectRef.get() != null) {
            revenueHooked.set(true);
            // revenueHooked is already true here, so a missing MAX class turns hooking off for the
            // wrapper's lifetime.
            if (!AdUtils.isClassLoadable("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl"))
                return;
            // Searches the ad object at depth 0 for MAX's fullscreen implementation, saves its
            // current revenueListener field (read one level deep), then sets ours on both the ad
            // and that implementation.
            MaxFullscreenAdImpl fullscreenAd = ReflectionSearch.findInstanceOrNull(MaxFullscreenAdImpl.class, adObjectRef.get(), 0);
            if (fullscreenAd != null) {
                adRevenueListener = ReflectionUtils.getFieldValueAtDepth(fullscreenAd, "revenueListener", 1, MaxAdRevenueListener.class);
                adObjectRef.get().setRevenueListener(revenueListener);
                fullscreenAd.setRevenueListener(revenueListener);
            }
        }
    }

    public final kotlin.Unit forceClose(Object event) {
        // Hands the ad object and 0 to MaxAdHelper.injectFullscreenEnum and returns Unit so it
        // fits the event handler signature.
        MaxAdHelper.INSTANCE.injectFullscreenEnum(adObjectRef.get(), 0);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object createAdObject() {
        // Returns adListener as the object the base controller works with.
        return adListener;
    }

    public AdInstanceInfo createAdInfo(final MaxInterstitialAd ad, final String unitId, final Object activityRef) {

        // Side effect: records the ad's unit id in adUnitId; unitId and activityRef are not read.
        adUnitId = ad.getAdUnitId();

        return new AdInstanceInfo(AdSdk.MAX, ad, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    public kotlin.Unit onAdBlocked(final AdBlockReason[] reasons) {
        super.onAdBlocked(reasons);
        // When MAX's adapter listener class is loadable, tells that listener the interstitial was
        // hidden, stops the network handler and replays onAdHidden for a shown ad; otherwise only
        // the base handling runs.
        if (AdUtils.isClassLoadable("com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener")) {
            MaxInterstitialAdapterListener maxInterstitialAdapterListener = ReflectionSearch.findInstanceCached(AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER_LISTENER, MaxInterstitialAdapterListener.class, adObjectRef.get(), 4);
            if (maxInterstitialAdapterListener != null) {
                maxInterstitialAdapterListener.onInterstitialAdHidden();
            }
            if (adNetworkHandler != null) {
                adNetworkHandler.onStop();
            }
            notifyHiddenIfDisplayed();
        }
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void startAd() {

    }

    @Override
    public void stopAd() {

    }

}
