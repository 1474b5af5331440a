/*
 * Presents an AppLovin ad, served directly or through a mediator, as a MediatedAd, layering
 * AdWrapperBase's handling over an AdInstanceInfo for ids and mediator and an AdResponseHolder for
 * the loaded response. The holder receives the ad view on each onAdLoaded and supplies the
 * creative id, format, debug text and media JSON. destroy runs the base cleanup, then releases the
 * holder and clears the instance info.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class AppLovinAdWrapper extends AdWrapperBase implements MediatedAd {
    public final AdInstanceInfo adInfo;
    public final AdType2 adType;
    public final AdResponseHolder adResponse;

    public AppLovinAdWrapper(Object obj, List<String> list, AdInstanceInfo adInstanceInfo, AdType2 adType2, AdResponseHolder adResponseHolder, EventBus eventBus) {
        super(list, eventBus);
        // The view given here goes to the base wrapper; the response holder gets views only
        // through onAdLoaded.
        setAdView(new WeakReference<Object>(obj));
        this.adInfo = adInstanceInfo;
        this.adType = adType2;
        this.adResponse = adResponseHolder;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    public void onRecycle() {
        this.adResponse.destroy();
    }

    public CreativeType getAdapterResult() {
        return this.adResponse.getFormat();
    }

    @Override
    public String getAdUnitId() {
        return this.adInfo.getPlacementId();
    }

    public String getErrorMessage() {
        return null;
    }

    public String getDebugInfo() {
        return this.adResponse.getSdkVersion();
    }

    @Override
    public AdViewWrapper2 getAdViewWrapper() {
        return this.adResponse;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return this.adType;
    }

    public String getRequestId() {
        // The request id is the same value as the creative id, the holder's name.
        return getCreativeId();
    }

    @Override
    public void onAdLoaded(Object obj) {
        this.adResponse.setAdView(new WeakReference<Object>(obj));
    }

    @Override
    public String getCreativeId() {
        return this.adResponse.getName();
    }

    public String getPlacementId() {
        return this.adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // Interstitial is the fallback format when no size info is stored.
        return this.adInfo.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return this.adInfo.getSdk();
    }

    public JSONObject getExtraData() {
        AdResponseHolder adResponseHolder = this.adResponse;
        if (adResponseHolder != null) {
            return adResponseHolder.getMediaJson();
        }
        return null;
    }

    @Override
    public String getAdSource(Object obj) {
        // Under MAX mediation the source is the MAX ad unit id; otherwise it is the holder's name,
        // and obj plays no part in either.
        if (getMediatorSdk() == AdSdk.MAX) {
            return this.adInfo.getAdUnitId();
        }
        return this.adResponse.getName();
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the holder and instance info are emptied; the final fields
        // keep pointing at these emptied objects.
        super.destroy();
        this.adResponse.release();
        this.adInfo.clear();
    }
}
