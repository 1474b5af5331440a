/*
 * Wraps an AdColony interstitial around two objects handed in by the caller: a per-instance config
 * and a shared ad-info object. The constructor keeps the shown view only as a weak reference.
 * Placement, creative id, size and mediator SDK are read from adConfig, while the source name and
 * JSON payload come from adObject. load does nothing; onAdLoaded passes the loaded ad to adObject
 * as a weak reference; destroy runs the base cleanup first and then releases both objects.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdColonyInterstitialAd extends AdWrapperBase {

    public final AdInstanceInfo adConfig;
    public final BaseAdInfo<Object> adObject;

    public AdColonyInterstitialAd(Object adView, List<String> callerClassName, AdInstanceInfo adConfig, BaseAdInfo<Object> adObject, EventBus eventBus) {
        super(callerClassName, eventBus);
        setAdView(new WeakReference<>(adView));
        this.adConfig = adConfig;
        this.adObject = adObject;
    }

    @Override
    public void load() {
    }

    @Override
    public String getAdSource(Object adView) {
        return adObject.getName();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    /**
     * Mediated ad api.
     */

    public AdViewWrapper2<Object> getAdapterState() {
        return adObject;
    }

    @Override
    public String getCreativeId() {
        return adConfig.getCreativeId();
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adConfig.getSdk();
    }

    @Override
    public AdDimensions getAdSize() {
        return adConfig.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getAdUnitId() {
        return adConfig.getPlacementId();
    }

    public String getRefData() {
        return null;
    }

    public String getRefIds() {
        return null;
    }

    /**
     * AdColony api.
     */

    public String getJsonData() {
        // The payload may be of any type; only a String is returned, and any other type, including
        // null, yields null.
        if (adObject.getData() instanceof String) {
            return (String) adObject.getData();
        }
        return null;
    }

    @Override
    public void onAdLoaded(Object admobAppOpenAd) {
        adObject.setAdView(new WeakReference<>(admobAppOpenAd));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Both fields are final but come straight from constructor arguments, so each may be null
        // and is released only when present.
        if (adConfig != null) {
            adConfig.clear();

        }
        if (adObject != null) {
            adObject.release();
        }
    }
}
