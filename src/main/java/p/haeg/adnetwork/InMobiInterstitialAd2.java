/*
 * Adapts an InMobi interstitial to the common ad wrapper: the instance info supplies placement id,
 * creative id, size and mediator, and the loader supplies versions and the fallback source name.
 * The ad object is held weakly through setAdView in the constructor; release frees base state,
 * then the loader, then clears the instance info.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InMobiInterstitialAd2 extends AdWrapperBase {

    public final AdInstanceInfo adWrapper;
    public final BaseAdInfo<Object> adLoader;

    public InMobiInterstitialAd2(Object view, List<String> list, AdInstanceInfo adWrapper, EventBus eventBus, BaseAdInfo<Object> adLoader) {
        super(list, eventBus);
        this.setAdView(new WeakReference<>(view));
        this.adWrapper = adWrapper;
        this.adLoader = adLoader;
    }

    @Override
    public void release() {
        super.release();
        adLoader.release();
        adWrapper.clear();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // The view group exists only when the wrapped ad is itself a ViewGroup; otherwise null.
        if (adWrapper.getAdRef() instanceof ViewGroup) {
            return (ViewGroup) adWrapper.getAdRef();
        }
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adWrapper.getPlacementId();
    }

    public AdViewWrapper2 getAdViewWrapper() {
        return adLoader;
    }

    public String getSdkVersion() {
        return adLoader.getSdkVersion();
    }

    public String getVersion() {
        return adLoader.getVersion();
    }

    @Override
    public void onAdLoaded(Object p0) {

    }

    public String getAdDataTypeName() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getCreativeId() {
        return adWrapper.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adWrapper.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getSdk();
    }

    @Override
    public String getAdSource(Object ref) {
        // Prefers the unit id stored for this mediator and SDK pair; a null or empty value falls
        // back to the loader's name.
        if (!TextUtils.isEmpty(adWrapper.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))) {
            return adWrapper.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        }
        return adLoader.getName();
    }
}
