/*
 * Wraps an IronSource ad for mediation: the ad object is held weakly, identity and size come from
 * the AdInstanceInfo, and names, type and unit config come from the supplied BaseAdInfo.
 * isOwnedBySdk decides whether IronSource itself, LevelPlay or test mode owns the ad. On load it
 * hands the current activity, not the loaded object, to the delegate.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class IronSourceAdapter extends AdWrapperBase implements MediatedAd {

    public final BaseAdInfo<Object> adapter;
    public final AdInstanceInfo adInfo;
    public final boolean isTestMode;

    public IronSourceAdapter(Object adObject, List<String> fullScreenActivities, AdInstanceInfo adInstanceInfo, BaseAdInfo<Object> baseAdInfo, EventBus eventBus, boolean isTestMode) {
        super(fullScreenActivities, eventBus);
        setAdView(new WeakReference<Object>(adObject));
        this.adInfo = adInstanceInfo;
        this.adapter = baseAdInfo;
        this.isTestMode = isTestMode;
    }

    @Override
    public String getAdSource(Object adObject) {
        return adapter.getName();
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdapterVersion() {
        return null;
    }

    public boolean isOwnedBySdk() {
        // True for mediator IRONSOURCE or LEVELPLAY, or in test mode; for example mediator ADMOB
        // without test mode gives false.
        return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || isTestMode;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    public void releaseAd() {
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    public String getAdTypeName() {
        return adapter != null ? adapter.getBundleId() : null;
    }

    public AdViewWrapper2<?> getAdViewWrapper() {
        return adapter;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return adapter != null ? adapter.getRefData() : null;
    }

    public String getAdapterName() {
        return adapter != null ? adapter.getSdkVersion() : null;
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The loaded object is ignored; the delegate gets a weak reference to the current
        // activity, and only when both the activity and the delegate exist.
        if (getActivity() != null && adapter != null) {
            adapter.setAdView(new WeakReference(getActivity()));
        }
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    public AdDimensions getAdSize() {
        // Defaults to interstitial dimensions when no size was recorded.
        return adInfo.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void release() {
        // Base release, then the delegate, then clearing the info, which leaves the ad reference
        // empty.
        super.release();
        this.adapter.release();
        adInfo.clear();
    }
}
