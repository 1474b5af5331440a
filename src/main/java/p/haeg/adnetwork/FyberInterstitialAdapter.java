/*
 * Adapts a Fyber interstitial ad for monitoring, using an AudioTrackPlayer that reads VAST data
 * and attaching the held ad with a VastContentEnricher. initAdapter runs in the constructor before
 * the ad is attached, so the shared InterstitialJsonWrapper config is loaded before any display
 * callback reads it. When the ad's activity is displayed, the activity is searched for the player
 * view using package prefixes from that config, and the view is published as player data. Web view
 * tracking tied to the session controller then starts.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class FyberInterstitialAdapter extends AdNetworkAdapter {

    public InterstitialJsonWrapper adapter;

    public FyberInterstitialAdapter(AdNetworkParams holder) {
        super(holder, new FeatureFlowController(
                        new FeaturesParams(
                                holder.getEventBus(),
                                holder.getScope(),
                                AdSdk.FYBER,
                                FyberActivities.INSTANCE.getFyberActivities(),
                                AdFormat.INTERSTITIAL,
                                holder.getMediatorExtraData().getSdk(),
                                holder.getMediatorExtraData().getPlacementId(),
                                getPlayerProcessor(holder),
                                null
                        )
                ),
                false
        );

        initAdapter();
        attachAdWithInfo(
                holder.getAdRef(),
                holder.getMediatorExtraData(),
                new VastContentEnricher()
        );
    }

    /**
     * Static because it is called inside the super(...) arguments. The same object type supplies
     * both the player's object type and, through toString, its tag.
     */
    private static AudioTrackPlayer getPlayerProcessor(AdNetworkParams holder) {
        return new AudioTrackPlayer(
                new PlayerParams(
                        AdSdk.FYBER,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        holder.getScope(),
                        AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    @Override
    public void attachAd(Object ad, AdInstanceInfo adInfo) {
        // Requires the params' ad to be an AdSession, since the cast throws otherwise.
        mediatedAd = new FyberInterstitialAd(
                ad,
                getDisplayActivityClassNames(),
                adInfo,
                (AdSession) getAdNetworkParams().getAd(),
                getEventDispatcher()
        );
    }

    @Override
    public void setAdObject(Object adRef) {
       super.setAdObject(adRef);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The base handling always runs, but a null activity skips both the player lookup and the
        // web view tracking.
        if (activity != null) {
            showPlayerView(activity);
            startWebViewTracking(activity);
        }
    }

    public final void showPlayerView(Activity activity) {
        // The configured package keys are turned into an array of prefixes; an event is published
        // only if a view matching one of them is found.
        String[] playerViewPackages = this.adapter.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
        View playerView = ViewFinder.findViewByPackagePrefix(activity, playerViewPackages);
        if (playerView != null) {
            getEventDispatcher().publish(
                    AdEventType2.ON_AD_PLAYER_DATA_READY,
                    playerView
            );
        }
    }

    public final void startWebViewTracking(Activity activity) {
        // Tracking uses the config's web view details and the session controller, with this class
        // and "onAdDisplayed" as its origin. Ad params are passed only when webViewAd exists;
        // otherwise null is passed.
        getEventTracker().start(
                new WebViewExtractorParams(
                        getAdNetworkParams().getScope(),
                        AdObjectType.FYBER_INTERSTITIAL_VAST_WEBVIEW,
                        activity,
                        adapter.wvDetails.getMd(),
                        sessionController,
                        FyberInterstitialAdapter.class,
                        "onAdDisplayed",
                        webViewAd != null ? webViewAd.getAdParams() : null,
                        null
                )
        );
    }

    public final void initAdapter() {
        this.adapter = (InterstitialJsonWrapper) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }
}
