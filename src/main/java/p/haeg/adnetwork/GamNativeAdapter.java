/*
 * Answers metadata queries for a GAM native ad by delegating to a GamNativeAdMetaDataExtractor and
 * to the ad's AdInstanceInfo. It reports GAM as its SDK but the info's SDK as mediator. Several
 * descriptive getters return null. release frees the extractor and clears the info; releaseAd
 * destroys the extractor.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamNativeAdapter extends DefaultAdapter {

    public final GamNativeAdMetaDataExtractor adapter;
    public final AdSdk sdk;
    public final AdInstanceInfo adInfo;

    public GamNativeAdapter(AdSdk sdk, AdInstanceInfo adInfo, AdmobGamNativeAdReflectionIds q) {
        this.sdk = sdk;
        this.adInfo = adInfo;
        // The extractor is built from the info's SDK, not from the sdk argument.
        adapter = new GamNativeAdMetaDataExtractor(adInfo.getSdk(), AdFormat.NATIVE, q);
    }

    public String getAdTypeName() {
        return null;
    }

    public void releaseAd() {
        adapter.destroy();
    }

    public String getAdapterName() {
        return null;
    }

    public String getAdapterVersion() {
        return null;
    }

    public ViewGroup getAdViewGroup() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        // Fixed at GAM, while getMediatorSdk reports whatever SDK the info was built with.
        return AdSdk.GAM;
    }

    @Override
    public String getAdUnitId() {
        // Never null, since AdInstanceInfo stores "" in place of a null placement.
        return adInfo.getPlacementId();
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return adapter;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return adapter.getRefData();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The loaded object is held weakly by the extractor.
        adapter.setAdView(new WeakReference<Object>(adObject));
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    public AdDimensions getAdSize() {
        // Falls back to default native dimensions when no size was recorded.
        return adInfo.getSizeInfoOrDefault(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public String getAdSource(Object adObject) {
        return adapter.getName();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void release() {
        // Clearing the info drops the ad reference and metadata that the getters above read.
        adapter.release();
        adInfo.clear();
    }

    @Override
    public void clear() {

    }

}
