/*
 * Wraps a mediated Chartboost ad for the SDK, holding the ad view weakly. Metadata queries are
 * answered from two sources: the instance info gives placement, creative, size and mediator, and
 * the loader gives creative type, bundle, SDK version, name and ids. release frees both sources,
 * while destroy only destroys the loader. On load the loader is given the ad's activity.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChartboostAdapter extends AdWrapperBase implements MediatedAd {

    public final AdInstanceInfo adInfo;
    public final AdType2 adType;
    public final BaseAdInfo<Object> adLoader;

    public ChartboostAdapter(
            Object mediatedAdView,
            List<String> advertisingIdentifiers,
            AdInstanceInfo adData,
            AdType2 adConfig,
            BaseAdInfo<Object> adLoader,
            EventBus eventBus) {
        super(advertisingIdentifiers, eventBus);
        // The view is held through a weak reference, so this wrapper does not keep the mediated ad
        // view alive.
        setAdView(new WeakReference<>(mediatedAdView));
        this.adInfo = adData;
        this.adType = adConfig;
        this.adLoader = adLoader;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public void release() {
        super.release();
        // release frees base state, then the loader, then the instance info. destroy touches only
        // the loader.
        adLoader.release();
        adInfo.clear();
    }

    @Override
    public void destroy() {
        adLoader.destroy();
    }

    public String getTag() {
        return null;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return adType;
    }

    public CreativeType getCreativeType() {
        // Falls back to UNKNOWN when there is no loader.
        return adLoader != null ? adLoader.getFormat() : CreativeType.UNKNOWN;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    public String getBundleId() {
        return adLoader.getBundleId();
    }

    public String getSdkVersion() {
        return adLoader.getSdkVersion();
    }

    public String getAuctionOrImpressionId() {
        String idFromImpr = null;
        // Returns the impression id for Chartboost ad data, the auction id for a bid response, and
        // null for any other loader.
        if (adLoader instanceof ChartboostAdData) {
            idFromImpr = ((ChartboostAdData) adLoader).getImpressionId();
        } else if (adLoader instanceof BidResponseParser) {
            idFromImpr = ((BidResponseParser) adLoader).getAuctionId();
        }
        return idFromImpr;
    }

    @Override
    public void onAdLoaded(Object adView) {
        // An activity passed in is stored. Otherwise the current activity is used if there is one,
        // and nothing is stored when neither exists.
        if (adView instanceof Activity) {
            adLoader.setAdView(new WeakReference<>(adView));
        } else {
            if (getActivity() != null) {
                adLoader.setAdView(new WeakReference<>(getActivity()));
            }
        }
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return adLoader;
    }

    @Override
    public String getAdSource(Object mediatedAdView) {
        String placementId = adInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        // A null or empty placement id for this mediator falls back to the loader's name.
        if (placementId == null || placementId.isEmpty()) {
            return adLoader.getName();
        } else {
            return placementId;
        }
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // INTERSTITIAL is the format used for the default size when the info holds no size.
        return adInfo.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }
}
