/*
 * Controls a rewarded ad for the CHARTBOOST SDK. The constructor hands the base class a feature
 * flow built with a player-volume handler, loads the registered rewarded adapter into jsonAd, and
 * then runs verification on the ad reference. Load and display callbacks start a web-view
 * extractor through sendEvent, which reads jsonAd's config. When an ad activity is displayed, it
 * is searched for a SurfaceView that is published as player data.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostRewardedAd extends BaseAdController2 {

    public ChartboostRewardedAdapter jsonAd;

    public ChartboostRewardedAd(AdNetworkParams adHolder) {
        // createAdRequest is static because it runs inside the super call, before this instance
        // can be used.
        super(adHolder, createAdRequest(adHolder), false);
        // Must come before any sendEvent call, since sendEvent dereferences jsonAd.
        initPlayer();
        processVerification(adHolder.getAdRef(), adHolder.getMediatorExtraData(), null);
    }

    public static FeatureFlowController createAdRequest(AdNetworkParams adHolder) {
        // Passes the SDK and placement ID reported by the mediator's extra data, plus a player
        // built from the same params.
        return new FeatureFlowController(new FeaturesParams(
                adHolder.getEventBus(),
                adHolder.getScope(),
                AdSdk.CHARTBOOST,
                ContentDecoder.INSTANCE.getChartboostActivities(),
                AdFormat.REWARDED,
                adHolder.getMediatorExtraData().getSdk(),
                adHolder.getMediatorExtraData().getPlacementId(), createPlayer(adHolder), null));
    }

    public static AdEventHandler createPlayer(AdNetworkParams adHolder) {
        return new ExoPlayerVolumeMuter(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adHolder.getScope(),
                AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null, PlayerConfigOwner.AD, null));
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        View view = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        // Without a SurfaceView in the displayed activity, no player-data event is published.
        if (view != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, view);
        }
    }

    @Override
    public JSONObject extractJson(Object ad) {
        AdViewWrapper2 adState = adSource.getAdViewWrapper();
        Object data = adState != null ? adState.getData() : null;
        // Returns the wrapper's data as a JSONObject, or null when the wrapper or its data is
        // absent.
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public Object extractAdObject(Object adObject) {
        // Starts the display extractor and returns null, so no ad object is extracted here.
        sendEvent(adObject, "onAdDisplayedExcludeData");
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base load handling runs first, then the "onAdLoaded" extractor starts.
        super.onAdLoaded(ad);
        sendEvent(ad, "onAdLoaded");
    }

    public final void initPlayer() {
        jsonAd = (ChartboostRewardedAdapter) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void sendEvent(Object ad, String event) {
        // adHandler may be null, and in that case the extractor gets no ad params.
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_JSON_WEBVIEW,
                ad,
                jsonAd.getAdConfig().getMd(),
                adTracker,
                ChartboostRewardedAd.class,
                event, adHandler != null ? adHandler.getAdParams() : null, null));
    }

    @Override
    public void initAdAdapter(Object ad, AdInstanceInfo adInstance) {
        // If the wrapper constructor throws, the error is logged and adSource keeps its previous
        // value.
        try {
            adSource = new ChartboostAdWrapper(ad, getDisplayActivityClassNames(), adInstance, AdType2.REWARDED_AD_JSON, (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher());
        } catch (Exception ignore) {
            MibeFenLog.ignore(ignore);
        }
    }

    @Override
    public Object extractAd(Object ad, String eventName) {
        // eventName is not used; the result is the params' ad data, or null when there is no ad.
        AdViewWrapper2 adState = getAdNetworkParams().getAd();
        if (adState != null) {
            return adState.getData();
        }
        return null;
    }
}
