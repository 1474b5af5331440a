/*
 * Adapts an ad object, its instance info and its parsed ad data to the mediated-ad interface,
 * always reporting the VUNGLE SDK. Creative details such as source name, format, request id, MRAID
 * URL and session id come from the BaseAdInfo. Placement, creative id, size and mediator come from
 * AdInstanceInfo. onAdLoaded hands the weakly held ad to the data object's setAdView, so parsing
 * waits until load, and release clears the reference and both helpers after the base class
 * releases.
 */
package p.haeg.adnetwork;

import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class VungleAdWrapper extends AdWrapperBase implements MediatedAd {

    public final WeakReference<Object> adRef;
    public final AdInstanceInfo adInfo;
    public final AdFormat adFormat;
    public final BaseAdInfo<Object> adData;

    public VungleAdWrapper(Object ad, List<String> parentNetworkTypes, AdInstanceInfo adInstanceInfo, AdFormat adFormat, BaseAdInfo<Object> adInfo, EventBus dispatcher) {
        super(parentNetworkTypes,dispatcher);
        this.adRef = new WeakReference<>(ad);
        this.adInfo = adInstanceInfo;
        this.adFormat = adFormat;
        this.adData = adInfo;
    }

    @Override
    public String getAdSource(Object mainImplementation) {
        return adData.getName();
    }


    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    public CreativeType getSourceType() {
        return adData.getFormat();
    }


    @Override
    public ViewGroup getAdViewGroup() {
        // Yields the referenced ad only when it is a ViewGroup, otherwise null.
        return adInfo.getAdRef() instanceof ViewGroup ? (ViewGroup) adInfo.getAdRef() : null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    public String getRequestId() {
        return adData.getBundleId();
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return adData;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return adData.getRefData();
    }

    public String getMraidUrl() {
        return adData.getSdkVersion();
    }

    public String getSessionId() {
        return adData.getVersion();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Passes the wrapper's own weak reference, not the argument, so the data object parses the
        // ad given at construction.
        adData.setAdView(adRef);
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(adFormat);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    public String getLoadError() {
        return null;
    }

    public void onHidden() {

    }

    @Override
    public void release() {
        super.release();
        // The base release runs first; adInfo and adData are null-checked because the constructor
        // accepts null for them.
        adRef.clear();
        if (adInfo != null) {
            adInfo.clear();
        }
        if (adData != null) {
            adData.release();
        }
    }
}
