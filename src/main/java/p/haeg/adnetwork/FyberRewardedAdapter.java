/*
 * Adapter for a rewarded MRAID ad from the FYBER SDK. Construction builds a feature controller
 * with an audio-track player, loads the rewarded settings and attaches the ad as a
 * RewardedVastAdapter over the AdSession. Once the ad is loaded, it searches the session's ad spot
 * for a WebView in the background and stores it in adState. When the ad's activity appears, the
 * activity itself is published as player data.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class FyberRewardedAdapter extends AdBase {

    public RewardedConfig rewardedSettings;

    public FyberRewardedAdapter(AdNetworkParams adNetworkParams) {
        // The last flag is fixed to false, unlike adapters that compute it from the mediator SDK.
        super(adNetworkParams, createFlowController(adNetworkParams), false);
        loadSettings();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), AdType2.REWARDED_AD_MRAID, null);
    }

    @Override
    public void attachAd(Object adViewCopy, AdInstanceInfo adInfo) {
        // Casts the response to AdSession; the same object is cast again in onAdLoaded.
        adHandler = new RewardedVastAdapter(adViewCopy, getDisplayActivityClassNames(), adInfo, (AdSession) getAdNetworkParams().getAd(), getEventDispatcher());
    }

    @Override
    public void onResume() {
        // For a RewardedVastAdapter this destroys the AdSession it wraps.
        adHandler.onDisplayed();
    }

    private static FeatureFlowController createFlowController(AdNetworkParams params) {
        // Static because it runs as a super constructor argument, before any instance state
        // exists.
        return new FeatureFlowController(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.FYBER, FyberActivities.INSTANCE.getFyberActivities(), AdFormat.REWARDED, params.getMediatorExtraData().getSdk(), params.getMediatorExtraData().getPlacementId(), new AudioTrackPlayer(new PlayerParams(AdSdk.FYBER, AdFormat.REWARDED, AdDataType.MRAID, params.getScope(), AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null)), null));
    }

    public final void loadSettings() {
        rewardedSettings = (RewardedConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object adViewCopy) {
        super.onAdLoaded(adViewCopy);
        AdSession adSession = (AdSession) getAdNetworkParams().getAd();
        // The search is skipped without a session or ad spot. It reads rewardedSettings, which the
        // constructor loads first.
        if (adSession != null && adSession.getAdSpot() != null) {
            ReflectionSearch.findInstanceAsync(
                    AdObjectType.FYBER_REWARDED_WEBVIEW,
                    WebView.class,
                    adSession.getAdSpot(),
                    rewardedSettings.getWvDetails().getActualMd(adHandler.getMediatorSdk(), AdFormat.REWARDED),
                    webView -> adState.setWebView(webView)
            );
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Publishes the activity itself, not a view found inside it.
        if (activity != null)
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity);
    }
}
