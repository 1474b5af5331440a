/*
 * Wraps a Mintegral interstitial. The constructor builds a NativeCampaignAd from the interstitial
 * config, the mediator SDK and the Mintegral object type. Ad-source, creative, unit and size
 * queries are answered from adConfig or from that wrapped object. The shown view is held weakly,
 * and onAdLoaded hands the loaded campaign object to the wrapped ad as a weak reference. load
 * calls destroy on the wrapped ad; destroy runs the base cleanup and then releases the wrapped ad
 * and clears adConfig.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class MintegralInterstitialAd2 extends AdWrapperBase implements MediatedAd {

    public final AdInstanceInfo adConfig;
    public final NativeCampaignAd mintegralAd;

    public MintegralInterstitialAd2(Object adView, List<String> callerClassName, AdInstanceInfo adConfig, InterstitialConfig4 config, EventBus eventBus) {
        super(callerClassName, eventBus);
        setAdView(new WeakReference<>(adView));
        this.adConfig = adConfig;
        // adConfig is dereferenced here and in destroy, so it must be non-null.
        this.mintegralAd = new NativeCampaignAd(config, adConfig.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.MINTEGRAL_INTERSTITIAL_OBJECT);
    }

    @Override
    public void load() {
        mintegralAd.destroy();
     }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }


    @Override
    public String getAdSource(Object adView) {
        // The unit id for this mediator and Mintegral pair is preferred; when it is null or empty,
        // the name reported by the wrapped ad is used.
        if (!TextUtils.isEmpty(adConfig.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))) {
            return adConfig.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        } else {
            return mintegralAd.getName();
        }
    }

    /**
     * Mediated ad api.
     */
    public AdViewWrapper2 getAdViewWrapper() {
        return mintegralAd;
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // The ad reference is returned only when it is a ViewGroup; any other object gives null.
        if (adConfig.getAdRef() instanceof ViewGroup) {
            return (ViewGroup) adConfig.getAdRef();
        }
        return null;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.INTERSTITIAL_AD_JSON;
    }

    @Override
    public String getAdUnitId() {
        return adConfig.getPlacementId();
    }

    public CreativeType getCreativeType() {
        return mintegralAd.getFormat();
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


    public String getRefData() {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        mintegralAd.release();
        adConfig.clear();
    }

   public String getBundleId() {
        return null;
    }

    /**
     * Mintegral api.
     */

    public String getJsonData() {
        return mintegralAd.getVersion();
    }

    public String getRefIds() {
        return mintegralAd.getSdkVersion();
    }

    @Override
    public void onAdLoaded(Object campaignAd) {
        mintegralAd.setAdView(new WeakReference<>(campaignAd));
    }

}
