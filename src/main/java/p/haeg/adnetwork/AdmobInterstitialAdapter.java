/*
 * Wraps an AdMob interstitial load so the ad can be inspected before the app sees it. The load
 * callback handed out by createAdObject receives the ad, builds its AdInstanceInfo and adapter
 * request, then forwards the load to the app's own InterstitialAdLoadCallback taken from the
 * mediation params. After that it saves whatever FullScreenContentCallback the ad carries. When an
 * adapter handler exists, it puts fullScreenCallback on the ad in its place, and that wrapper
 * forwards each full-screen event to the saved callback. show() puts the app's callback back on
 * the ad and clears both saved app callbacks.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

@Deprecated
public class AdmobInterstitialAdapter extends AdUnitController<InterstitialAd> {

    /**
     * Handed out by createAdObject; its two methods are the only places in this class that call
     * adLoadCallback.
     */
    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);

            AdUtils.runSafely(() -> {

                restart();
                // The loaded ad is the one inspected and watched, not the ad the app handed over.
                adObjectRef = new WeakReference<>(interstitialAd);

                // The mediation adapter class from the response info, or the AdMob SDK name when
                // no ad is present; it is passed on as the bidding winner source and as the
                // request source.
                String actualResponseSource;
                if (interstitialAd != null) {
                    actualResponseSource  = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                } else {
                    actualResponseSource = AdSdk.ADMOB.getName();
                }

                final AdInstanceInfo wrapper = createAdInfo(adObjectRef.get(), null, null);
                AdResponseParser.forwardAdapterCredentials(interstitialAd.getResponseInfo(), wrapper);
                AdResponseParser.forwardBiddingWinner(interstitialAd, wrapper, actualResponseSource);

                currentRequest = AdNetworkAdapterFactory.INSTANCE.createAdapter(
                        createRequest(adObjectRef.get(), wrapper, actualResponseSource)
                );

                // Stops here when no adapter request could be made; the app's adLoadCallback is
                // still told of the load.
                if (handleNoRequest(currentRequest, AdFormat.INTERSTITIAL)) {
                    if (adLoadCallback != null) {
                        adLoadCallback.onAdLoaded(interstitialAd);
                    }
                    return;
                }

                // A null handler means the ad network is not supported: the listener hub is told
                // so, and no full-screen wrapper is installed later, because stopAd needs a
                // handler.
                adNetworkHandler = currentRequest.getAdapter();

                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdLoaded(adObjectRef.get());
                } else {
                    listenerHub.notifyAdAnalyzed(adObjectRef.get(), AdFormat.INTERSTITIAL, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, ahListener);
                }

                if(adLoadCallback != null) {
                    adLoadCallback.onAdLoaded(interstitialAd);
                    onReset();
                }

                // Read after the app's onAdLoaded has run, so a callback the app sets on the ad
                // inside that method is the one captured and later forwarded.
                fullScreenContentCallback = interstitialAd.getFullScreenContentCallback();

                // Swaps fullScreenCallback onto the ad; doing this before the capture above would
                // make the capture read back the wrapper itself.
                stopAd();
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Failures skip all inspection and go straight to the app's callback, if one was
            // given.
            super.onAdFailedToLoad(loadAdError);
            if(adLoadCallback != null) {
                adLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public InterstitialAdLoadCallback adLoadCallback;

    /**
     * The app's callback captured from the loaded ad; fullScreenCallback forwards to it until
     * show() clears it.
     */
    public FullScreenContentCallback fullScreenContentCallback;
    /**
     * Installed on the ad by stopAd. The close and detach hooks run only when an app callback was
     * captured, and after a dismissal or a show failure the ad's callback is set to null so no
     * further events reach this wrapper.
     */
    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            restart();
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
                onClose();
            }

            if(adObjectRef != null && adObjectRef.get() != null) {
                adObjectRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);

            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if(adObjectRef != null && adObjectRef.get() != null) {
                adObjectRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if(fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();

            listenerHub.markDisposed();

            // Hands the shown ad to the adapter handler before the app hears of the showing.
            if (adNetworkHandler != null && adObjectRef.get() != null) {
                adNetworkHandler.setAdObject(adObjectRef.get());
            }

            if(fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                onDetach();
            }
        }
    };

    public AdmobInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        // The ad listener must be an InterstitialAdLoadCallback; any other non-null type makes
        // this cast throw.
        this.adLoadCallback = (InterstitialAdLoadCallback) mediationParams.getAdListener();
        refresh();
    }

    @Override
    public Object createAdObject() {
        return loadCallback;
    }

    @Override
    public void startAd() {

    }

    @Override
    public void stopAd() {
        if (adObjectRef != null && adObjectRef.get() != null && adNetworkHandler != null) {
            adObjectRef.get().setFullScreenContentCallback(fullScreenCallback);
        }
    }

    @Override
    public void prepareAd() {

    }

    @Override
    public void show() {
        // Puts the app's callback back on the ad directly, then clears the saved copies so the
        // wrapper and the load callback forward nothing more.
        if (adObjectRef != null && adObjectRef.get() != null && adNetworkHandler != null) {
            adObjectRef.get().setFullScreenContentCallback(fullScreenContentCallback);
        }
        fullScreenContentCallback = null;
        super.show();
        adLoadCallback = null;
    }

    @Override
    public AdInstanceInfo createAdInfo(InterstitialAd interstitialAd, String s, Object o) {
        // The two extra arguments are not used; the ad unit id comes from the ad itself.
        return new AdInstanceInfo(AdSdk.ADMOB, interstitialAd, AdFormat.INTERSTITIAL, interstitialAd.getAdUnitId());
    }
}
