/*
 * Describes a Chartboost banner for the ad pipeline. It keeps a weak reference to the ad, the
 * AdInstanceInfo built for it and a ChartboostBannerCreativeData made from the view config. Unit
 * id, creative id, size and mediator SDK are read from the AdInstanceInfo. Creative markup and ad
 * source come from the creative data, which receives the ad reference in onAdLoaded.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostBannerWrapper extends DefaultAdData {

    @NonNull
    public final WeakReference<Object> adRef;
    @NonNull
    public final AdInstanceInfo adWrapper;
    @NonNull
    public final ChartboostBannerCreativeData adListener;

    public ChartboostBannerWrapper(@NonNull Object ad, @NonNull AdInstanceInfo adWrapper, @NonNull AdViewConfig config) {
        this.adRef = new WeakReference<>(ad);
        this.adWrapper = adWrapper;
        this.adListener = new ChartboostBannerCreativeData(config);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Nullable
    public ViewGroup getAdViewGroup() {
        // Reads the ad held by the AdInstanceInfo, not adRef, and returns null when it is not a
        // ViewGroup.
        Object adRef = adWrapper.getAdRef();
        return adRef instanceof ViewGroup ? (ViewGroup) adRef : null;
    }

    @Override
    public String getAdUnitId() {
        return adWrapper.getPlacementId();
    }

    @Nullable
    public String getAdTag() {
        return null;
    }

    public String getPlacement() {
        return null;
    }

    @NonNull
    public AdViewWrapper2<?> getAdDataProvider() {
        return adListener;
    }

    public String getCreativeMarkup() {
        return adListener == null ? null : adListener.getData();
    }

    @Override
    public void onAdLoaded(@Nullable Object adDataProvider) {
        // The argument is not used; the creative data is handed the same weak reference stored at
        // construction.
        adListener.setAdView(adRef);
    }

    @Override
    public String getCreativeId() {
        return adWrapper.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adWrapper.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getSdk();
    }

    public void onAttach(@NonNull Activity activity) {

    }

    public void onDetach() {

    }

    @NonNull
    @Override
    public String getAdSource(@Nullable Object adDataProvider) {
        return adListener == null ? "" : adListener.getCreativeId();
    }

    @Override
    public void destroy() {
        // Clears both references so neither keeps the ad reachable after destruction.
        adRef.clear();
        adWrapper.clear();
    }

    public void onReset() {

    }
}
