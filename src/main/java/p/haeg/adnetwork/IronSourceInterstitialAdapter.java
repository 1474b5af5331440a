/*
 * Tracks an IronSource interstitial for the ad controller. The constructor builds a
 * FeatureFlowController from the request's event bus, its scope and the IronSource activity names,
 * loads the IronSource interstitial config, and then runs verification on the ad reference. When
 * an ad activity is shown, sendDisplayedEvent starts a web-view extraction on that activity using
 * the config's md value. destroy removes this ad unit's cached entries from the shared params and
 * from the IronSource adapter's demand-source map, then sets the adapter's banner load-while-show
 * state to NONE.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.LoadWhileShowSupportState;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class IronSourceInterstitialAdapter extends BaseAdController2 {
    public InterstitialConfig2 adapterConfig;

    public IronSourceInterstitialAdapter(AdNetworkParams requestData) {
        // createAdapterWrapper is static because its result is an argument to super(), which runs
        // before the instance exists.
        super(requestData, createAdapterWrapper(requestData), false);
        // The config is loaded before verification runs. sendDisplayedEvent skips its work while
        // adapterConfig is null.
        loadAdapterConfig();
        processVerification(requestData.getAdRef(), requestData.getMediatorExtraData(), null);
    }

    public static FeatureFlowController createAdapterWrapper(AdNetworkParams requestData) {
        return new FeatureFlowController(new FeaturesParams(requestData.getEventBus(), requestData.getScope(), AdSdk.IRONSOURCE, IronSourceActivityList.INSTANCE.getActivityNames(), AdFormat.INTERSTITIAL,
                requestData.getMediatorExtraData().getSdk(),
                requestData.getMediatorExtraData().getPlacementId(), new EmptyDataListener(), null));
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        sendDisplayedEvent(activity);
    }

    @Override
    public void setAdObject(Object adObjectRef) {
        attachAdObject(adObjectRef);
    }

    @Override
    public Object extractAdObject(Object searchResult) {
        // The search result is ignored, and no ad object is extracted here.
        return null;
    }

    @Override
    public Object extractAd(Object searchResult, String tag) {
        // Both arguments are ignored. The result is the data of the ad wrapper held in the network
        // params, or null when there is none.
        AdViewWrapper2 adapterState = getAdNetworkParams().getAd();
        if (adapterState != null) {
            return adapterState.getData();
        }
        return null;
    }

    @Override
    public JSONObject extractJson(Object searchResult) {
        AdViewWrapper2 adapterState = adSource.getAdViewWrapper();
        if (adapterState == null) {
            return null;
        }

        Object data = adapterState.getData();
        // The data is cast to JSONObject, so data of any other type throws ClassCastException.
        return data != null ? (JSONObject) data : null;
    }

    public final void sendDisplayedEvent(Object searchResult) {
        // No event is sent without an activity, or when no interstitial config was found.
        if (searchResult != null && adapterConfig != null) {
            getEventTracker().start(new WebViewExtractorParams(getAdNetworkParams().getScope(), AdObjectType.IRONSOURCE_INTERSTITIAL_JSON_WEBVIEW,
                    searchResult,
                    adapterConfig.getJsonConfig().getMd(),
                    adTracker,
                    IronSourceInterstitialAdapter.class,
                    "onAdDisplayed",
                    adHandler != null ? adHandler.getAdParams() : null,
                    null));
        }
    }


    @Override
    public void destroy() {
        super.destroy();
        // Cleanup only runs when both IronSource classes can be loaded, since the code below
        // refers to them directly.
        if (AdUtils.isClassLoadable("com.ironsource.mediationsdk.AbstractAdapter") && AdUtils.isClassLoadable("com.ironsource.mediationsdk.LoadWhileShowSupportState")) {
            //remove from adapters map the cache
            if (BaseAdapter.Companion.getSharedParams() != null) {
                // The cache key is "IronSource_" plus the ad unit id, so unit "abc" gives
                // "IronSource_abc". The same key is removed from the adapter's map below.
                BaseAdapter.Companion.getSharedParams().remove("IronSource_" + getAdNetworkParams().getMediatorExtraData().getAdUnitId());
            }
            ReflectionResult result = ReflectionSearch.findAdapterByProvider(
                    LevelPlayAdHelper.INSTANCE.getCachedObjectOrLoad(),
                    "IronSource",
                    4
            );
            if (result != null && result.getValue() != null) {
                // Reads the demand-source map held in a field of the adapter found by the
                // reflective search.
                Map<String, Object> banners = (Map<String, Object>) ReflectionUtils.getFieldValueAtDepth(result.getValue(), "mDemandSourceToISAd", 0, Map.class);
                banners.remove("IronSource_" + getAdNetworkParams().getMediatorExtraData().getAdUnitId());
                try {
                    // reset the banner LoadWhileShowSupportState to NONE
                    Field field = AbstractAdapter.class.getDeclaredField("mBannerLoadWhileShowSupportState");
                    field.setAccessible(true);
                    field.set(result.getValue(), LoadWhileShowSupportState.NONE);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    MibeFenLog.ignore(e);
                }
            }
        }
    }

    public final void loadAdapterConfig() {
        adapterConfig = (InterstitialConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    @Override
    public void initAdAdapter(Object adObject, AdInstanceInfo adInstanceInfo) {
        try {
            // A failure while building the adapter is logged and swallowed, and adSource keeps its
            // previous value.
            adSource = new IronSourceAdapter(adObject, getDisplayActivityClassNames(), adInstanceInfo, (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher(), getAdNetworkParams().isActive());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }
}
