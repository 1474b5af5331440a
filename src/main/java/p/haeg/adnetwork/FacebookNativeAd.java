/*
 * Adapter for a Facebook native ad. The AdInstanceInfo spot supplies the placement id, creative
 * id, size and mediator sdk. A FacebookNativeAd2 controller, built for the NATIVE format, holds
 * the loaded ad view and supplies the version and source name. Container, placement, network id
 * and ad key return null here, and clear and attachActivity do nothing.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAd extends DefaultAdapter {

    public final FacebookNativeAd2 adController;
    public final AdInstanceInfo adSpot;

    public FacebookNativeAd(AdInstanceInfo adSpot) {
        this.adSpot = adSpot;
        // The controller is built from the spot's sdk, so adSpot must be non-null when this runs.
        this.adController = new FacebookNativeAd2(adSpot.getSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_JSON);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    public void refresh() {
        adController.destroy();
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adSpot.getPlacementId();
    }

    public String getAdPlacement() {
        return null;
    }


    public String getAdSlotId() {
        return adController.getVersion();
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return adController;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.NATIVE_AD;
    }

    public String getNetworkAdId() {
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The ad view is held weakly by the controller, so this adapter does not by itself keep it
        // reachable.
        adController.setAdView(new WeakReference<>(ad));
    }

    @Override
    public String getCreativeId() {
        return adSpot.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // The size comes from the spot, with NATIVE as the format passed for its default.
        return adSpot.getSizeInfoOrDefault(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adSpot.getSdk();
    }

    @Override
    public String getAdSource(Object ad) {
        return adController.getName();
    }

    public void startLoading() {
        // No load happens here: startLoading releases the controller and clears the spot, while
        // refresh only destroys the controller.
        adController.release();
    	adSpot.clear();
    }

    @Override
    public void clear() {
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    public String getAdKey() {
        return null;
    }
}
