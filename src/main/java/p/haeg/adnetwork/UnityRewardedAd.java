/*
 * Describes a Unity rewarded ad for the monitoring layer, holding the ad weakly as its ad view.
 * Identity queries are answered from AdInstanceInfo and an optional BaseAdInfo wrapper.
 * getBundleId and getAdUnitConfig fall back when the wrapper is null. getAdContent, resetAdData,
 * release, onAdLoaded and getAdSource call the wrapper directly and so require it to be non-null.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class UnityRewardedAd extends AdWrapperBase implements MediatedAd {

    public final AdInstanceInfo adInfo;
    public final BaseAdInfo<Object> adWrapper;
    public final boolean mediated;

    public UnityRewardedAd(Object ad, List<String> audioTrackClassNames, AdInstanceInfo adInfo, EventBus eventBus, BaseAdInfo<Object> adWrapper, boolean mediated) {
        super(audioTrackClassNames, eventBus);
        setAdView(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.adWrapper = adWrapper;
        this.mediated = mediated;
    }

    public String getAdvertiserName() {
        return null;
    }

    public boolean isMediated() {
        // Counts as mediated when the mediator is IronSource or LevelPlay, or when the constructor
        // flag is set.
        return getMediatorSdk() == AdSdk.IRONSOURCE
                || getMediatorSdk() == AdSdk.LEVELPLAY
                || mediated;
    }

    public String getBundleId() {
        return adWrapper == null ? null : adWrapper.getBundleId();
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdType2 getAdUnitConfig() {
        // Without a wrapper, the JSON rewarded type is used as the default.
        return adWrapper == null ? AdType2.REWARDED_AD_JSON : adWrapper.getRefData();
    }

    public AdViewWrapper2<?> getAdViewWrapper() {
        return adWrapper;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    public String getAdContent() {
        return adWrapper.getViewId(getAdView());
    }

    public String getCampaignId() {
        return null;
    }

    public void resetAdData() {
        adWrapper.release();
    }

    @Override
    public void release() {
        // The base state is released first, then the wrapper, and the info is cleared last.
        super.release();
        adWrapper.release();
        adInfo.clear();
    }

    @Override
    public void onAdLoaded(Object parentAd) {
        // Copies this ad's weak reference into the wrapper only when one exists; parentAd itself
        // is not used.
        WeakReference<Object> adRef = getAdViewRef();
        if (adRef != null) {
            adWrapper.setAdView(adRef);
        }
    }

    @Override
    public String getAdSource(Object ad) {
        // Points the wrapper at the given ad before reading its name, so the name belongs to that
        // ad and the wrapper keeps it as its current view afterward.
        adWrapper.setAdView(new WeakReference<>(ad));
        return adWrapper.getName();
    }

}
