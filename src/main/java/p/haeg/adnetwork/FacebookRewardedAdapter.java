/*
 * Adapts a Facebook Audience Network rewarded video ad to the monitoring flow in
 * BaseAdController2. The constructor builds a feature flow around an AudioTrackPlayer that reads
 * JSON ad data, loads the shared RewardedConfig5 for Facebook rewarded ads, and then starts
 * verification of the held ad reference. The RewardedVideoAd is located either directly or through
 * a cached reflective search guided by that config, and only when at least one of the listed
 * Facebook classes can be loaded. Setting the ad object publishes a player-data-ready event
 * carrying the main looper.
 */
package p.haeg.adnetwork;

import android.os.Looper;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class FacebookRewardedAdapter extends BaseAdController2 {

    /**
     * Serves both as the display activity list for the feature flow and as the presence check in
     * extractAd. The static block fills it once, when the class loads.
     */
    public static final List<String> audioTrackClassNames = new ArrayList<>();

    static {
        audioTrackClassNames.add("com.facebook.ads.AudienceNetworkActivity");
        audioTrackClassNames.add("com.facebook.ads.RewardedVideoAd");
    }

    public RewardedConfig5 adapter;

    public FacebookRewardedAdapter(AdNetworkParams holder) {
        super(holder,
                new FeatureFlowController(
                        new FeaturesParams(
                                holder.getEventBus(),
                                holder.getScope(),
                                AdSdk.FACEBOOK,
                                audioTrackClassNames,
                                AdFormat.REWARDED,
                                holder.getMediatorExtraData().getSdk(),
                                holder.getMediatorExtraData().getPlacementId(),
                                getPlayerProcessor(holder),
                                null
                        )
                ),
                false
        );

        // The config is loaded before verification starts, so adapter is already set when later
        // lookups read it.
        initAdapter();
        processVerification(
                holder.getAdRef(),
                holder.getMediatorExtraData(),
                null
        );

    }

    /**
     * Static because it is called inside the super(...) arguments, where instance methods cannot
     * yet be used.
     */
    private static AudioTrackPlayer getPlayerProcessor(AdNetworkParams holder) {
        return new AudioTrackPlayer(
                new PlayerParams(
                        AdSdk.FACEBOOK,
                        AdFormat.REWARDED,
                        AdDataType.JSON,
                        holder.getScope(),
                        AdObjectType.UNCACHEABLE,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        "yb_AudioTrack",
                        PlayerConfigOwner.AD,
                        null

                )
        );
    }

    @Override
    public void initAdAdapter(Object ad, AdInstanceInfo adInfo) {
        adSource = new FacebookRewardedAd(ad, getDisplayActivityClassNames(), adInfo, getEventDispatcher());
    }

    @Override
    public JSONObject extractJson(Object adObject) {
        AdViewWrapper2 adHelper = this.adSource.getAdViewWrapper();
        if (adHelper == null) return null;
        Object data = adHelper.getData();
        if (data == null) return null;
        return (JSONObject) data;
    }

    public final void initAdapter() {
        this.adapter = (RewardedConfig5) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }

    @Override
    public Object extractAdObject(Object ad) {
        return null;
    }

    @Override
    public Object extractAd(Object ad, String adViewKey) {
        if (!isAnyClassPresent(audioTrackClassNames)) {
            return null;
        }
        if (ad instanceof RewardedVideoAd) {
            return ad;
        }
        return ReflectionSearch.findInstanceCached(
                AdObjectType.FACEBOOK_REWARDED_VIDEO_OBJECT,
                RewardedVideoAd.class,
                ad,
                adapter.getGenericConfig().getActualMd(
                        adSource.getMediatorSdk(),
                        AdFormat.REWARDED
                )
        );
    }

    @Override
    public void setAdObject(Object obj) {
        super.setAdObject(obj);
        getEventDispatcher().publish(
                AdEventType2.ON_AD_PLAYER_DATA_READY,
                Looper.getMainLooper()
        );
    }

    /**
     * Stops at the first loadable name; an empty list gives false.
     */
    public final boolean isAnyClassPresent(List<String> classNames) {
        for (String className : classNames) {
            if (AdUtils.isClassLoadable(className)) {
                return true;
            }
        }
        return false;
    }

}
