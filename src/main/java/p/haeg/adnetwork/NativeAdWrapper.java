/*
 * Wraps a Mintegral native ad: the constructor builds a NativeCampaignAd from the Mintegral native
 * adapter held by AdSdkManager2, and most getters delegate to adInfo or to that handler. The ad
 * object is held weakly, and destroy detaches its hierarchy listener, clears the reference,
 * releases the handler and clears adInfo.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdWrapper extends DefaultAdapter {
    public final WeakReference<Object> adRef;
    public final AdInstanceInfo adInfo;
    public final NativeCampaignAd nativeHandler;


    public NativeAdWrapper(
            Object adObject,
            AdInstanceInfo inAppBidding
    ) {
        super();
        this.adRef = new WeakReference<>(adObject);
        this.adInfo = inAppBidding;
        // Casts the adapter object held for MINTEGRAL and NATIVE; a non-null object of another
        // type throws ClassCastException.
        nativeHandler = new NativeCampaignAd((MintegralNativeAdapter) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MINTEGRAL, AdFormat.NATIVE), adInfo.getSdk(), AdFormat.NATIVE, AdObjectType.MINTEGRAL_NATIVE_OBJECT);

    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }


    public String getPayload() {
        return null;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    public void onActivityPaused(Activity args) {

    }

    @Override
    public void release() {
        // Only destroys the handler; destroy additionally clears adRef and adInfo.
        nativeHandler.destroy();
    }

    @Override
    public ViewGroup getContainer() {
        // The container comes from adInfo's own reference, not from adRef.
        if (adInfo.getAdRef() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdRef();
        }
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return nativeHandler;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.NATIVE_AD;
    }

    public String getAdapterClassName() {
        return nativeHandler.getSdkVersion();
    }

    public String getBidToken() {
        return nativeHandler.getVersion();
    }

    @Override
    public void onAdLoaded(Object args) {
        // The handler receives its own weak reference to the loaded object, separate from adRef.
        nativeHandler.setAdView(new WeakReference<>(args));
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void destroy() {
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        nativeHandler.release();
        adInfo.clear();

    }



    @Override
    public String getAdSource(Object args) {
        // Prefers the unit id adInfo holds for this mediator and Mintegral pair; when that is null
        // or empty it falls back to the handler's name.
        if (!TextUtils.isEmpty(adInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))) {
            return adInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        }
        return nativeHandler.getName();
    }

    public void onPause() {

    }


}
