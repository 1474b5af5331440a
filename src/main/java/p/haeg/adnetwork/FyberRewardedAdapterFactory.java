/*
 * Builds a rewarded-ad controller for one network. It fetches that network's adapter config and
 * wraps it, together with a set of reflection ids, in an AdSession attached to the holder's ad. It
 * returns the full adapter only when that session reports ready, and a fallback adapter otherwise.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberRewardedAdapterFactory implements AdFactory2 {
    /**
     * Fetched once, when the factory is constructed, whereas create fetches the same adapter
     * object again on every call.
     */
    public final RewardedConfig rewardedAdManager = (RewardedConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FYBER, AdFormat.REWARDED);

    @Override
    public AdController create(AdNetworkParams holder) {
        AdNetworkConfig7 config = (AdNetworkConfig7) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FYBER, AdFormat.REWARDED);
        // The placement is resolved with a key that depends on the mediator SDK, chosen by
        // getPlacementKey.
        AdSession session = new AdSession(config, holder.getMediatorExtraData().getSdk(), AdFormat.REWARDED, holder.getMediatorExtraData().resolvePlacement(getPlacementKey(holder.getMediatorExtraData().getSdk())), new FyberReflectionIds(AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, AdObjectType.FYBER_REWARDED_CID, AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT, AdObjectType.FYBER_REWARDED_VAST_TAG, AdObjectType.FYBER_REWARDED_VAST_ESCAPED_TAG, AdObjectType.FYBER_REWARDED_HTML_VIEW_TAG, AdObjectType.FYBER_REWARDED_TNS_RESPONSE));
        session.setAdView(new WeakReference<>(holder.getAdRef()));
        // The session is stored on the holder before either adapter is built, so whichever one is
        // returned finds it there.
        holder.setAd(session);
        if (session.isReady()) {
            return new FyberRewardedAdapter(holder);
        } else {
            return new RewardedFallbackAdapter(holder);
        }
    }

    /**
     * The MAX SDK value uses "placement_id"; every other SDK falls through to "spotId".
     */
    public final String getPlacementKey(AdSdk sdk) {
        switch (sdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }

}
