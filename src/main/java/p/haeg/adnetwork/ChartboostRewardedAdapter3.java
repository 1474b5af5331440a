/*
 * Wires a rewarded VAST ad for AdSdk.CHARTBOOST into the shared adapter flow. Static factories
 * build the feature controller and an ExoPlayerVolumeMuter player handler before super runs. The
 * constructor then fetches the network's rewarded adapter object into vastConfig and attaches the
 * mediator's extra data with a null ad object. When the ad activity shows, any SurfaceView found
 * in it is published as player data, and a WebView extraction starts with vastConfig's md value,
 * so vastConfig must be loaded by then.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedAdapter3 extends AdNetworkAdapter {
    public ChartboostRewardedAdapter vastConfig;

    public ChartboostRewardedAdapter3(AdNetworkParams adHolder) {
        // The factories are static because they run before the instance exists; they read only
        // adHolder.
        super(adHolder, createAdConfig(adHolder), false);
        loadAdSdkHandler();
        // Only the mediator's extra data is attached here; the ad object argument is null.
        attachAdWithInfo(null, adHolder.getMediatorExtraData(), null);
    }

    public static FeatureFlowController createAdConfig(AdNetworkParams adHolder) {
        return new FeatureFlowController(new FeaturesParams(adHolder.getEventBus(), adHolder.getScope(), AdSdk.CHARTBOOST, ContentDecoder.INSTANCE.getChartboostActivities(), AdFormat.REWARDED, adHolder.getMediatorExtraData().getSdk(), adHolder.getMediatorExtraData().getPlacementId(), createPlayerConfig(adHolder), null));
    }

    public static AdEventHandler createPlayerConfig(AdNetworkParams adHolder) {
        return new ExoPlayerVolumeMuter(new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, AdDataType.VAST, adHolder.getScope(), AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null));
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachSurfaceView(activity);
        // The extraction needs a real activity, so a null one stops here, after the surface
        // lookup.
        if (activity == null) return;
        startVastPlayback(activity);
    }

    public final void startVastPlayback(Activity activity) {
        // The last-but-one argument is webViewAd's params when webViewAd exists, else null;
        // vastConfig must be non-null here.
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_VAST_WEBVIEW,
                activity,
                vastConfig.getAdConfig().getMd(),
                sessionController,
                ChartboostRewardedAdapter3.class,
                "onAdDisplayed",
                webViewAd != null ? webViewAd.getAdParams() : null,
                null
        ));
    }

    public final void attachSurfaceView(Activity activity) {
        // Searches the activity's views by class name; nothing is published when no SurfaceView is
        // found.
        View view = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (view != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, view);
        }
    }

    public final void loadAdSdkHandler() {
        // The cast expects a ChartboostRewardedAdapter for this network and format; another type
        // throws ClassCastException, and a null result leaves vastConfig null.
        vastConfig = (ChartboostRewardedAdapter) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo data) {
        try {
            // Any exception while wrapping is logged and swallowed, leaving mediatedAd as it was.
            mediatedAd = new ChartboostAdWrapper(adObject, getDisplayActivityClassNames(), data, AdType2.REWARDED_AD_VAST, (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);
    }

}
