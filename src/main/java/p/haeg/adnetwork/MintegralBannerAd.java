/*
 * Wraps a banner ad view for the MINTEGRAL SDK. The mediator SDK, ad unit, size and creative ID
 * come from the AdInstanceInfo, and version details come from a NativeCampaignAd holder built at
 * construction. The view is held weakly, and the object delivered to onAdLoaded is passed to the
 * holder weakly as well. release detaches the view's hierarchy listener and then clears the
 * reference, the holder and the instance info.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralBannerAd extends DefaultAdData implements MediatedAd {

    /**
     * Weak, so holding this wrapper does not keep the ad view alive; get() returns null once the
     * view is collected.
     */
    public final WeakReference<Object> adRef;

    public final AdInstanceInfo adData;
    public final NativeCampaignAd adHolder;



    public MintegralBannerAd(Object adView, AdInstanceInfo adData, BannerWvConfig config) {
        this.adRef = new WeakReference<>(adView);
        this.adData = adData;
        this.adHolder = new NativeCampaignAd(config, adData.getSdk(), AdFormat.BANNER,AdObjectType.MINTEGRAL_BANNER_OBJECT);
    }


    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    public void destroyAd() {
        adHolder.destroy();
    }

    public ViewGroup getParentView() {
        // Returns the instance info's ad reference only when it is a ViewGroup, otherwise null.
        if (adData.getAdRef() instanceof ViewGroup) {
            return (ViewGroup) adData.getAdRef();
        }
        return null;
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    public void pause() {

    }


    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }




    public AdViewWrapper2 getAdViewWrapper() {
        return adHolder;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.NATIVE_AD;
    }

    public String getCustomData() {
        return null;
    }

    public String getPlacementId() {
        return adHolder.getSdkVersion();
    }

    @Override
    public String getCreativeId() {
        return adHolder.getVersion();
    }





    @Override
    public void onAdLoaded(Object adHolder) {
        // The parameter shadows the field, so this.adHolder names the holder and adHolder names
        // the loaded object.
        this.adHolder.setAdView(new WeakReference<Object>(adHolder));
    }


    public String getAdUnit() {
        return adData.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adData.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adData.getSdk();
    }

    @Override
    public void release() {
        if (adRef.get() != null) {
            // The listener is removed before the reference is cleared, while the view can still be
            // reached.
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        adRef.clear();
        adHolder.release();
        this.adData.clear();
    }

    @Override
    public String getAdSource(Object adParams) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the holder's
        // name. Otherwise the ad unit ID for the mediator and SDK pair is returned.
        if (!TextUtils.isEmpty(adData.getAdUnitIdForSdk(getMediatorSdk(),getAdSdk()))) {
            return adData.getAdUnitIdForSdk(getMediatorSdk(),getAdSdk());
        } else {
            return adHolder.getName();
        }

    }

    public String getPlacement() {
        return null;
    }

}
