// Stand-in for AppLovin MAX's internal ad object: a filled ad of the AppLovin network with a fixed revenue, whose
// network ad carries its creative (a video and an HTML page that link to the landing page), and the error and reward
// values the stand-in reports. A banner's ad shows that HTML page in the network's banner view.
package com.applovin.impl.mediation;

import android.content.Context;
import android.os.Bundle;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.sdk.AppLovinSdkUtils;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaxAdImpl implements MaxAd {
    public static final String NETWORK_NAME = "AppLovin";
    /** Revenue of one impression in USD (an eCPM of 2.5). */
    public static final double REVENUE = 0.0025;
    /** Where the creatives of the ads that load lead. */
    public static String landingPage = "https://advertiser.example/landing";

    private static final AtomicInteger creatives = new AtomicInteger();

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId = "creative_" + creatives.incrementAndGet();
    private final AppLovinAdBase networkAd;
    private final String html = "<html><body><a href=\"" + landingPage + "\">Play now</a></body></html>";
    /** The network's banner view that shows a banner's creative. */
    private AppLovinAdView adView;

    public MaxAdImpl(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        try {
            JSONObject ad = new JSONObject().put("ad_id", creativeId).put("video", landingPage + "/video.mp4")
                .put("html", html);
            networkAd = new AppLovinAdBase(new JSONObject().put("zone_id", adUnitId).put("ads", new JSONArray().put(ad)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A banner's ad, shown in the network's banner view. */
    public MaxAdImpl(String adUnitId, MaxAdFormat format, Context context) {
        this(adUnitId, format);
        adView = new AppLovinAdView(context);
        adView.show(networkAd, html);
    }

    public AppLovinAdView getAdView() { return adView; }

    @Override public String getAdUnitId() { return adUnitId; }
    @Override public MaxAdFormat getFormat() { return format; }

    @Override
    public AppLovinSdkUtils.Size getSize() {
        return format == MaxAdFormat.BANNER ? new AppLovinSdkUtils.Size(320, 50) : new AppLovinSdkUtils.Size(0, 0);
    }

    @Override public String getNetworkName() { return NETWORK_NAME; }
    @Override public String getNetworkPlacement() { return adUnitId; }
    @Override public String getCreativeId() { return creativeId; }
    @Override public String getAdReviewCreativeId() { return creativeId; }
    @Override public String getPlacement() { return null; }
    @Override public String getDspName() { return null; }
    @Override public String getDspId() { return null; }
    /**
     * Always REVENUE, for every ad and format; AppLovin MAX reports each impression's own revenue.
     */
    @Override public double getRevenue() { return REVENUE; }
    /**
     * Always exact; MAX reports how each revenue was found, which can also be estimated or
     * publisher defined.
     */
    @Override public String getRevenuePrecision() { return "exact"; }
    /**
     * Null for every key; MAX returns the values its server sent with the ad.
     */
    @Override public String getAdValue(String key) { return null; }
    @Override public MaxNativeAd getNativeAd() { return null; }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        // Always one network, AppLovin, that loaded; MAX's waterfall lists each network it tried,
        // with that network's own load state.
        return new MaxAdWaterfallInfo() {
            @Override public String getName() { return "Default Waterfall"; }

            @Override
            public List<MaxNetworkResponseInfo> getNetworkResponses() {
                return Collections.singletonList(new MaxNetworkResponseInfo() {
                    @Override public AdLoadState getAdLoadState() { return AdLoadState.AD_LOADED; }
                    @Override public Bundle getCredentials() { return new Bundle(); }

                    @Override
                    public MaxMediatedNetworkInfo getMediatedNetwork() {
                        return new MaxMediatedNetworkInfo() {
                            @Override public String getName() { return NETWORK_NAME; }
                            @Override public String getAdapterClassName() {
                                return "com.applovin.mediation.adapters.AppLovinMediationAdapter";
                            }
                        };
                    }
                });
            }
        };
    }

    public static class Error implements MaxError {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override public int getCode() { return code; }
        @Override public String getMessage() { return message; }
    }

    public static class Reward implements MaxReward {
        private final int amount;
        private final String label;

        public Reward(int amount, String label) {
            this.amount = amount;
            this.label = label;
        }

        @Override public int getAmount() { return amount; }
        @Override public String getLabel() { return label; }
    }
}
