/*
 * Adapts a rewarded ad reported as AdSdk.MINTEGRAL to MediatedAd. The base class holds the loaded
 * instance weakly, and identity, size and the ad reference come from the AdInstanceInfo. Format,
 * name and version come from a NativeCampaignAd helper built from the RewardedMaxConfig for the
 * rewarded format. destroy tears down the base, then the helper, then clears the info.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class MintegralRewardedAd2 extends AdWrapperBase implements MediatedAd {

    public final NativeCampaignAd adHelper;
    public final AdInstanceInfo adData;

    public MintegralRewardedAd2(Object rewardedAdInstance, List<String> adNetworkSdkVerifierClasses, AdInstanceInfo adInstanceInfo, RewardedMaxConfig rewardedMaxConfig, EventBus eventBusOriginator) {
        super(adNetworkSdkVerifierClasses, eventBusOriginator);
        setAdView(new WeakReference<>(rewardedAdInstance));
        this.adData = adInstanceInfo;
        this.adHelper = new NativeCampaignAd(rewardedMaxConfig, adInstanceInfo.getSdk(), AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    public void destroy() {
        super.destroy();
        adHelper.destroy();
        adData.clear();
    }

    @Override
    public void release() {
        adHelper.release();
    }

    public CreativeType getAdMetadata() {
        return adHelper.getFormat();
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // Only an ad reference that is a ViewGroup is returned; any other object, or none, gives
        // null.
        if (adData.getAdRef() instanceof ViewGroup) {
            return (ViewGroup) adData.getAdRef();
        }
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }


    public AdViewWrapper2 getAdViewWrapper() {
        return adHelper;
    }

    public String getAdSdkName() {
        // Reports the helper's SDK version under the SDK-name accessor.
        return adHelper.getSdkVersion();
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.REWARDED_AD_JSON;
    }

    public String getAdNetworkName() {
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The loaded ad goes to the helper through a weak reference, not to the base class.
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
    
    @Override
    public String getAdSource(Object rewardedAdInstance) {
        // Prefers the ad unit id stored for this mediator and AdSdk.MINTEGRAL. TextUtils.isEmpty
        // treats null and "" alike, so either one falls back to the helper's version.
        if (!TextUtils.isEmpty(adData.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))) {
            return adData.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        }
        return adHelper.getVersion();
    }

    public String getAdSdkVersion() {
        return null;
    }
}
