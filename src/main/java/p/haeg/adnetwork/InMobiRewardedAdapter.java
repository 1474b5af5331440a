/*
 * Wraps an InMobi rewarded ad: the ad object is held weakly as the view, identity and size come
 * from the AdInstanceInfo, and SDK names and the ad source come from the supplied BaseAdInfo. The
 * ad source prefers the info's unit id when InMobi is the mediator.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Wraps an InMobi rewarded ad; getAdapterName and getAdapterVersion return the info's sdk version and
 * version.
 */
public class InMobiRewardedAdapter extends AdWrapperBase {
    public final BaseAdInfo<Object> adapter;
    public final AdInstanceInfo adInfo;

    public InMobiRewardedAdapter(Object adObject, List<String> fullScreenActivities, AdInstanceInfo adInstanceInfo, EventBus eventBus, BaseAdInfo<Object> pubnativeInterstitial) {
        super(fullScreenActivities, eventBus);
        // The ad object is kept only as a weak reference.
        setAdView(new WeakReference<Object>(adObject));
        this.adInfo = adInstanceInfo;
        this.adapter = pubnativeInterstitial;
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // Null when the info's reference is not a ViewGroup, including after it was collected or
        // cleared.
        if (adInfo.getAdRef() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdRef();
        } else {
            return null;
        }
    }

    public String getAdTitle() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    public AdViewWrapper2 getAdapter() {
        return adapter;
    }

    public String getAdapterName() {
        return adapter.getSdkVersion();
    }

    public String getAdapterVersion() {
        return adapter.getVersion();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The loaded object is handed weakly to the delegate, not stored here.
        adapter.setAdView(new WeakReference<Object>(adObject));
    }

    @Override
    public String getAdSource(Object adObject) {
        // The unit id is used only when the mediator is INMOBI and the id is non-empty: with
        // mediator INMOBI and adUnitId "u1" the source is "u1"; with another mediator, or an empty
        // id, the delegate's name is used.
        return !TextUtils.isEmpty(adInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk())) ? adInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()) : adapter.getName();
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // Defaults to rewarded dimensions when no size was recorded.
        return adInfo.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void release() {
        // Base release first, then the delegate, then the info; after this, getAdUnitId still
        // returns the final placement id.
        super.release();
        adapter.release();
        adInfo.clear();
    }

    public void releaseAd() {

    }
}
