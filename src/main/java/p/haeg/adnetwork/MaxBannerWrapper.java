/*
 * Sits between a MaxAdView and the app's MaxAdViewAdListener so each loaded banner can be passed
 * to an adapter before the app is told it loaded. The app listener comes from the mediation params
 * or, failing that, from the view via MaxAdHelper in startAd; stopAd then installs
 * internalAdListener on the view. On load, internalAdListener also takes over the view's revenue
 * callbacks once, gathers creative, credential and revenue data in a background task, and then
 * calls the app's onAdLoaded on the main thread. show restores both original listeners.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.util.concurrent.atomic.AtomicBoolean;

public class MaxBannerWrapper extends AdUnitController<MaxAdView> {

    /**
     * The revenue listener the view implementation had before setupRevenueListener replaced it;
     * revenueListener forwards to it and show puts it back.
     */
    public MaxAdRevenueListener internalRevenueListener;
    public MaxAdViewAdListener externalListener;
    /**
     * Set by the first setupRevenueListener call that finds a view, so later loads skip the
     * listener swap.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public MaxBannerWrapper(MediationParams mediationParams) {
        super(mediationParams);
        // A listener passed in the params takes precedence; startAd looks one up only when this
        // leaves externalListener null.
        if (mediationParams.getAdListener() instanceof MaxAdViewAdListener) {
            externalListener = (MaxAdViewAdListener) mediationParams.getAdListener();
        }
        refresh();
    }

    @Override
    public Object createAdObject() {
        return internalAdListener;
    }

    @Override
    public void startAd() {
        // Any exception from the helper lookup is swallowed and leaves externalListener null.
        try {
            if (externalListener == null) {
                Object listener = MaxAdHelper.INSTANCE.getAdViewListener(adObjectRef.get());
                if (listener instanceof MaxAdViewAdListener) {
                    externalListener = (MaxAdViewAdListener) listener;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void prepareAd() {

    }

    @Override
    public void stopAd() {
        // Without a known app listener, the view keeps the listener it already has.
        if (externalListener != null) {
            adObjectRef.get().setListener(internalAdListener);
        }
    }


    public final MaxAdViewAdListener internalAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            restart();


            DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.INSTANCE.getNotVerifyReason();
            // When the view is gone or the SDK reports a reason it cannot verify ads, the app is
            // told of the load straight away; if there is a reason, it is passed to listenerHub
            // with AdSdk.NONE as the network.
            if (adObjectRef == null || adObjectRef.get() == null || notVerifyReason != null) {

                if (externalListener != null) {
                    externalListener.onAdLoaded(maxAd);
                }

                if (notVerifyReason != null && listenerHub != null) {
                    listenerHub.notifyAdAnalyzed(adObjectRef != null ? adObjectRef.get() : null, AdFormat.BANNER, AdSdk.NONE, maxAd.getAdUnitId(), notVerifyReason, ahListener);
                }
                return;
            }

            setupRevenueListener();

            AdInstanceInfo adInfo = createAdInfo(adObjectRef.get(), null, null);
            // Size is recorded only when MAX reports one; for example, a 320 by 50 banner gives
            // AdDimensions(BANNER, 320, 50).
            if (maxAd.getSize() != null) {
                AdDimensions adSizeInfo = new AdDimensions(AdFormat.BANNER, maxAd.getSize().getWidth(), maxAd.getSize().getHeight());
                adInfo.setSizeInfo(adSizeInfo);
            }
            // Data gathering and the adapter request run off the main thread; the callback then
            // switches to the main thread, so the app's onAdLoaded runs there after the adapter
            // has the ad.
            TaskExecutor.getInstance().executeBackgroundWithCallback(new RunnableTask(() -> {
                // The view is checked again because the task runs later, when it may already be
                // gone.
                if (adObjectRef != null && adObjectRef.get() != null) {
                    // The creative ID fills the ad unit ID slot and the MAX ad unit ID fills the
                    // auction ID slot.
                    adInfo.setAdUnitId(maxAd.getCreativeId());
                    adInfo.setAuctionId(maxAd.getAdUnitId());
                    adInfo.setBundle(MaxAdHelper.INSTANCE.getCredentials(maxAd));
                    adInfo.setJsonData(MaxAdHelper.INSTANCE.buildRevenueJson(maxAd));
                    String networkName;
                    // With in-app bidding, the name comes from the bundle's adapter_class entry. A
                    // missing bundle gives an empty string, which is kept; a bundle without the
                    // key gives null, which falls back to the adapter name from MaxAdHelper.
                    if (inAppBidding != null) {
                        if (adInfo.getBundle() != null) {
                            networkName = adInfo.getBundle().getString("adapter_class");
                        } else {
                            networkName = "";
                        }
                        if (networkName == null) {
                            networkName = MaxAdHelper.INSTANCE.getNetworkAdapterName(maxAd);
                        }
                    } else {
                        networkName = MaxAdHelper.INSTANCE.getNetworkAdapterName(maxAd);
                    }
                    requestAds(maxAd, adInfo, networkName);
                    // When handleNoRequest reports no request from currentRequest,
                    // adNetworkHandler keeps its previous value.
                    if (!handleNoRequest(currentRequest, AdFormat.BANNER)) {
                        adNetworkHandler = currentRequest.getAdapter();
                        if (adNetworkHandler != null) {
                            adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                        }
                    }
                }
            }), (result) -> {
                AdUtils.runOnMainThread(() -> {
                    if (externalListener != null) {
                        externalListener.onAdLoaded(maxAd);
                        // onReset runs only when an app listener received the load.
                        onReset();
                    }
                });
            });
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(s, maxError);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            // The displayed MaxAd replaces the handler's ad object before the app is notified.
            if (adNetworkHandler != null) {
                adNetworkHandler.setAdObject(maxAd);
            }
            if (externalListener != null) {
                externalListener.onAdDisplayed(maxAd);
                onDetach();
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            if (externalListener != null) {
                externalListener.onAdHidden(maxAd);
                onClose();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (externalListener != null) {
                externalListener.onAdClicked(maxAd);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            if (externalListener != null) {
                externalListener.onAdDisplayFailed(maxAd, maxError);
            }
        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {
            if (externalListener != null) {
                externalListener.onAdExpanded(maxAd);
            }
        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {
            if (externalListener != null) {
                externalListener.onAdCollapsed(maxAd);
            }
        }
    };

    /**
     * Publishes the revenue JSON on the event dispatcher, then forwards the callback to the
     * listener it displaced.
     */
    public final MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            if (eventDispatcher != null) {
                eventDispatcher.publish(AdEventType2.ON_REVENUE_EXTRACTED, MaxAdHelper.INSTANCE.buildRevenueJson(maxAd));
            }
            if (internalRevenueListener != null) {
                internalRevenueListener.onAdRevenuePaid(maxAd);
            }
        }
    };

    // Replaces the view implementation's revenue listener with ours, keeping the previous one to forward to.
    public final void setupRevenueListener() {
        // The flag is set before the class check, so a missing MaxAdViewImpl class or a failed
        // lookup is not retried on later loads.
        if (!initialized.get() && adObjectRef != null && adObjectRef.get() != null) {
            initialized.set(true);
            if (AdUtils.isClassLoadable("com.applovin.impl.mediation.ads.MaxAdViewImpl")) {
                MaxAdViewImpl AdViewImpl = ReflectionSearch.findInstanceOrNull(MaxAdViewImpl.class, adObjectRef.get(), 0);
                if (AdViewImpl != null) {
                    // The displaced listener is read from the implementation's revenueListener
                    // field before the view and its implementation are both pointed at
                    // revenueListener.
                    internalRevenueListener = ReflectionUtils.getFieldValueAtDepth(AdViewImpl, "revenueListener", 1, MaxAdRevenueListener.class);
                    adObjectRef.get().setRevenueListener(revenueListener);
                    AdViewImpl.setRevenueListener(revenueListener);
                }
            }
        }
    }

    @Override
    public void show() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setListener(externalListener);
            // Restores the revenue listener saved by setupRevenueListener, which is null when that
            // swap never happened.
            adObjectRef.get().setRevenueListener(internalRevenueListener);
        }
        super.show();
    }


    public AdInstanceInfo createAdInfo(MaxAdView ad, String creativeId, Object adMetaInfo) {
        // Also records the view's ad unit ID in the inherited adUnitId field.
        adUnitId = ad.getAdUnitId();
        return new AdInstanceInfo(AdSdk.MAX, ad, AdFormat.BANNER, adUnitId);
    }


}
