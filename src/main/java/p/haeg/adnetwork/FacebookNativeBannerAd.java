/*
 * Adapts a Facebook NativeBannerAd to the generic loader. Once the ad loads, it is wrapped in an
 * AdInstanceInfo tagged with Facebook as SDK and vendor and the native format, then passed to
 * loadAd. After that, the adapter is replaced with a NativeBannerAdWrapper. Metadata pairs the
 * ad's placement id with the adapter's SDK.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

public class FacebookNativeBannerAd extends AbstractAdLoader<NativeBannerAd> {

    public FacebookNativeBannerAd(MediationParams params) {
        super(params);
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void release() {
        adAdapter.release();
    }

    @Override
    public AdContextHolder buildMetadata(NativeBannerAd adObj, JSONObject json) {
        return new AdContextHolder(adObj.getPlacementId(), adAdapter.getAdSdk());
    }

    @Override
    public void handleAdLoaded(NativeBannerAd adObject) {
        this.responseParser = new FacebookNativeAdSerializer();
        AdInstanceInfo adInstanceInfo = new AdInstanceInfo(AdSdk.FACEBOOK, adObject, AdFormat.NATIVE, adObject.getPlacementId());
        adInstanceInfo.setSdkVendor(AdSdk.FACEBOOK);
        loadAd(adObject, adInstanceInfo, "FacebookAdapter");
        // The adapter is replaced only after loadAd returns, so anything that reaches adAdapter
        // during loadAd still sees the previous one.
        this.adAdapter = new NativeBannerAdWrapper(adInstanceInfo);
    }

}
