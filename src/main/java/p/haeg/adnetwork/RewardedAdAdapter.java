/*
 * Presents one loaded ad through the MediatedAd interface. Placement, creative id, size and
 * mediator SDK come from AdInstanceInfo, and content details come from an optional BaseAdInfo
 * wrapper. onAdLoaded hands the raw ad to the wrapper to parse, after which getAdSource,
 * getVideoState, getAdUnitConfig and getPubContentData return what it extracted. These
 * wrapper-backed getters return null, or "" for getAdSource, when no wrapper was given.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardedAdAdapter extends AdWrapperBase implements MediatedAd {
    public final boolean rewarded;
    public final AdInstanceInfo adInfo;
    public final BaseAdInfo<Object> adWrapper;

    public RewardedAdAdapter(Object ad,
                             List<String> omidParsers,
                             AdInstanceInfo adInfo,
                             EventBus tracker,
                             BaseAdInfo<Object> adWrapper,
                             boolean rewarded) {
        super(omidParsers, tracker);
        setAdView(new WeakReference<>(ad));
        // adInfo is dereferenced by several getters and by destroy without a null check, so
        // callers must supply one.
        this.adInfo = adInfo;
        this.adWrapper = adWrapper;
        this.rewarded = rewarded;
    }

    @Override
    public String getAdSource(Object ignore) {
        return adWrapper != null ? adWrapper.getName() : "";
    }

    public boolean isHeaderBidding() {
        // A rewarded ad always counts as header bidding; otherwise the result is true only when
        // the mediator is IRONSOURCE or LEVELPLAY.
        return (getMediatorSdk() == AdSdk.IRONSOURCE
                || getMediatorSdk() == AdSdk.LEVELPLAY
                || rewarded);
    }

    @Override
    public AdSdk getAdSdk() {
        // Fixed value regardless of adInfo; the SDK recorded in adInfo is reported by
        // getMediatorSdk instead.
        return AdSdk.IRONSOURCE;
    }

    @Override
    public void release() {
        if (adWrapper != null) {
            // release calls the wrapper's destroy, while destroy below calls the wrapper's
            // release.
            adWrapper.destroy();
        }
    }

    public CreativeType getVideoState() {
        // Returns null when adWrapper is null.
        return adWrapper != null ? adWrapper.getFormat() : null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return adWrapper;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return adWrapper != null ? adWrapper.getRefData() : null;
    }

    public String getPubContentData() {
        return adWrapper != null ? adWrapper.getSdkVersion() : null;
    }

    @Override
    public void onAdLoaded(Object rawAd) {
        if (adWrapper != null) {
            adWrapper.setAdView(new WeakReference<>(rawAd));
        }
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public String getHtml() {
        return null;
    }

    @Override
    public AdDimensions getAdSize() {
        // Falls back to the default REWARDED size when adInfo has no size info.
        return adInfo.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    public String getAdDisplayId() {
        return null;
    }

    public String getAdSubtype() {
        return null;
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void destroy() {
        // Runs the base teardown first, then clears the wrapper's parsed data, then clears adInfo.
        super.destroy();
        if (adWrapper != null) {
            adWrapper.release();
        }
        adInfo.clear();
    }
}
