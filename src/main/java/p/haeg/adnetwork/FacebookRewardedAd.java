/*
 * Adapts a rewarded ad reported as AdSdk.FACEBOOK to the MediatedAd interface. The base class
 * holds the loaded instance weakly, and identity and size come from the AdInstanceInfo. Format,
 * name and version come from a FacebookRewardedAd2 helper built for the mediator SDK. destroy
 * tears down the base, then the helper, then clears the info.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FacebookRewardedAd extends AdWrapperBase implements MediatedAd {

    public final FacebookRewardedAd2 adHelper;
    public final AdInstanceInfo adData;


    public FacebookRewardedAd(Object rewardedAdInstance, List<String> adNetworkSdkVerifierClasses, AdInstanceInfo adInstanceInfo, EventBus eventBusOriginator) {
        super(adNetworkSdkVerifierClasses, eventBusOriginator);
        // A WeakReference does not keep the rewarded instance reachable, so this wrapper never
        // extends its lifetime.
        setAdView(new WeakReference<>(rewardedAdInstance));
        this.adData = adInstanceInfo;
        this.adHelper = new FacebookRewardedAd2(adInstanceInfo.getSdk());
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public String getAdSource(Object rewardedAdInstance) {
        // The argument is ignored; the source is always the helper's version string.
        return adHelper.getVersion();
    }

    @Override
    public void release() {
        adHelper.release();
    }

    public CreativeType getAdMetadata() {
        return adHelper.getFormat();
    }

    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    public AdViewWrapper2 getAdViewWrapper() {
        return adHelper;
    }

    public String getAdSdkName() {
        return null;
    }

    public String getAdSdkVersion() {
        return null;
    }

    public String getAdNetworkName() {
        return null;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.REWARDED_AD_JSON;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The loaded ad goes only to the helper, again through a weak reference, not to the base
        // class's view.
        adHelper.setAdView(new WeakReference<>(ad));
    }

    public String getAdPlacement() {
        return adHelper.getName();
    }

    @Override
    public String getCreativeId() {
        return adData.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adData.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adData.getSdk();
    }

    public void destroy() {
        super.destroy();
        adHelper.destroy();
        adData.clear();
    }
}
