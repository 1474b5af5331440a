/*
 * Wraps one loaded ad for a mediated network: the ad is held through a weak reference, while the
 * source name, format, SDK version, release and view handling go to the supplied adapter.
 * Placement, creative id, size and mediator SDK come from adConfig.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChartboostAdWrapper extends AdWrapperBase implements MediatedAd {

    public final BaseAdInfo<Object> adapter;

    public final AdInstanceInfo adConfig;

    public final AdType2 adSettings;

    public ChartboostAdWrapper(
            Object ad,
            List<String> topScreens,
            AdInstanceInfo adConfig,
            AdType2 adSettings,
            BaseAdInfo<Object> adapter,
            EventBus eventBus
    ) {
        super(topScreens, eventBus);
        this.setAdView(new WeakReference<Object>(ad));
        this.adConfig = adConfig;
        this.adSettings = adSettings;
        this.adapter = adapter;
    }

    public void destroy() {
        // Runs the base cleanup before clearing the per-instance ad info.
        super.destroy();
        adConfig.clear();
    }

    @Override
    public String getAdSource(Object adView) {
        return adapter.getName();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    public String getBidToken() {
        return null;
    }

    @Override
    public void release() {
        adapter.release();
    }

    public CreativeType getAdStatus() {
        // Falls back to UNKNOWN when no adapter was supplied.
        return adapter != null ? adapter.getFormat() : CreativeType.UNKNOWN;
    }

    @Override
    public String getAdUnitId() {
        return adConfig.getPlacementId();
    }

    @Override
    public String getCreativeId() {
        return adConfig.getCreativeId();
    }

    public AdViewWrapper2<?> getAdViewWrapper() {
        return adapter;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return adSettings;
    }

    public String getAdapterVersion() {
        return adapter.getSdkVersion();
    }

    /**
     * The id depends on the adapter's runtime type; any other adapter type gives null.
     */
    public String getAdLoadId() {
        if (adapter instanceof ChartboostAdData) {
            return ((ChartboostAdData) adapter).getImpressionId();
        }
        if (adapter instanceof BidResponseParser) {
            return ((BidResponseParser) adapter).getAuctionId();
        }
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // An Activity ad is handed to the adapter directly; otherwise the wrapper's current
        // activity is used, and nothing changes when there is none.
        if (ad instanceof Activity) {
            adapter.setAdView(new WeakReference(ad));
        } else {
            if (getActivity() != null) {
                adapter.setAdView(new WeakReference(getActivity()));
            }
        }
    }

    public String getPlacement() {
        // Returns the same value as getCreativeId.
        return adConfig.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // Always asks for the REWARDED format's size, falling back to adConfig's default.
        return adConfig.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adConfig.getSdk();
    }
}
