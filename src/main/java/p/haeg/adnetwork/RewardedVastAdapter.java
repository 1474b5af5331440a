/*
 * Exposes a FYBER rewarded ad to the SDK through an AdSession and its AdInstanceInfo. Placement,
 * size, creative id and mediator SDK come from the info; session id, source and the ad view
 * wrapper come from the session. Markup comes from the info's ad object when one is set, and from
 * the session's MRAID content otherwise.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardedVastAdapter extends AdWrapperBase implements MediatedAd {

    public final AdInstanceInfo adInfo;
    public final AdSession adData;

    public RewardedVastAdapter(Object rewardedVideoAdView, List<String> adActivitiesList, AdInstanceInfo adInfo, AdSession adData, EventBus transport) {
        super(adActivitiesList, transport);
        // The rewarded view is held weakly by the base wrapper.
        this.setAdView(new WeakReference<>(rewardedVideoAdView));
        this.adInfo = adInfo;
        this.adData = adData;
    }

    @Override
    public void onDisplayed() {
        // Display destroys the session, which is also the object getAdViewWrapper returns.
        adData.destroy();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.REWARDED_AD_VAST;
    }

    public String getAdMarkup() {
        // A non-null ad object must be a String, or the cast throws ClassCastException.
        if (adInfo.getAdObject() != null) {
            return (String) adInfo.getAdObject();
        } else {
            return adData.getMraidContent();
        }
    }

    public String getAdSessionId() {
        return adData.getAdId();
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public AdViewWrapper2 getAdViewWrapper() {
        return adData;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public String getAdSource(Object adObject) {
        return adData.getCreativeId();
    }

    @Override
    public void onAdLoaded(Object adViewCopy) {
        adData.setAdView(new WeakReference<>(adViewCopy));
    }

    @Override
    public void destroy() {
        // Base cleanup first, then the session is reset and the info cleared.
        super.destroy();
        adData.reset();
        adInfo.clear();
    }

    public String getCachedKey() {
        return null;
    }
}
