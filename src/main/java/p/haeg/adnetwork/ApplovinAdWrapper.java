/*
 * Wraps a loaded AppLovin ad for the mediation layer. The base class holds the ad weakly. The
 * AdInstanceInfo supplies the placement, creative id, size and mediator sdk, and the
 * AdResponseHolder supplies the name, media JSON and video state. destroy releases both helpers
 * after tearing down the base class, while refresh only destroys the holder.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ApplovinAdWrapper extends AdWrapperBase implements MediatedAd {

    public final AdInstanceInfo adContext;
    public final AdType2 adType;
    public final AdResponseHolder adInstance;

    public ApplovinAdWrapper(
            Object ad,
            List<String> adPlacements,
            AdInstanceInfo adContext,
            AdType2 adType,
            AdResponseHolder adInstance,
            EventBus eventBus
    ) {
        super(adPlacements, eventBus);
        // A weak reference, so this wrapper does not by itself keep the network's ad object
        // reachable.
        setAdView(new WeakReference<>(ad));
        this.adContext = adContext;
        this.adType = adType;
        this.adInstance = adInstance;

    }

    public void destroy() {
        super.destroy();
        // Releases the holder and clears the context after the base class is destroyed, so
        // that state left from an earlier ad is dropped.
        adInstance.release();
        adContext.clear();
    }

    public String getAdKey() {
        return getNetworkAdId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    public void refresh() {
        adInstance.destroy();
    }

    public AdMediaType getAdState() {
        // Only a holder that reports video maps to VIDEO; every other case is UNKNOWN.
        return adInstance.isVideo() ? AdMediaType.VIDEO : AdMediaType.UNKNOWN;
    }

    @Override
    public String getAdUnitId() {
        return adContext.getPlacementId();
    }

    public String getAdPlacement() {
        return adInstance.getSdkVersion();
    }


    public String getAdSlotId() {
        return null;
    }

    @Override
    public AdViewWrapper2 getAdViewWrapper() {
        return adInstance;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return adType;
    }

    public String getNetworkAdId() {
        return adInstance.getName();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // A later loaded ad replaces the holder's view reference, not the one set on the base
        // class in the constructor.
        adInstance.setAdView(new WeakReference<>(ad));
    }

    @Override
    public String getCreativeId() {
        return adContext.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // The size comes from the context, with REWARDED as the format passed for its default.
        return adContext.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adContext.getSdk();
    }

    public JSONObject getJsonData() {
        // adInstance is final but comes from the constructor argument, so it can still be null
        // here.
        if(adInstance != null) {
            return adInstance.getMediaJson();
        }
        return null;
    }

    @Override
    public String getAdSource(Object ad) {
        // Under MAX mediation the source is the context's ad unit id. For any other mediator it is
        // the holder's name, the same value getNetworkAdId and getAdKey return.
        if (getMediatorSdk() == AdSdk.MAX) {
            return adContext.getAdUnitId();
        }
        return adInstance.getName();
    }
}
