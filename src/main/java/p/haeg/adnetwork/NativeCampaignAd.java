/*
 * Finds a CampaignEx behind an ad object and caches its id, request id, HTML and a JSON snapshot
 * of its fields. setAdView takes the object directly when it already is a CampaignEx and otherwise
 * searches inside it by reflection. getVersion returns the request id and getSdkVersion returns
 * the HTML. release clears every cached field, which lets a later setAdView capture a campaign
 * again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCampaignAd extends BaseAdInfo<Object> {

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final AdObjectType adConfig;
    public final AdNetworkDetailsConfig adRequest;
    public String requestId;
    public String campaignId;
    public String adHtml;
    public CampaignEx campaign;
    public JSONObject jsonData;

    public NativeCampaignAd(AdNetworkDetailsConfig adRequest, AdSdk adSdk, AdFormat adFormat, AdObjectType adConfig) {
        this.adRequest = adRequest;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adConfig = adConfig;
    }

    @Override
    public void setAdView(WeakReference<Object> adObjectRef) {
        // Once a campaign is captured, later calls change nothing until release; the loadability
        // check comes before any use of CampaignEx.
        if (campaign != null || !AdUtils.isClassLoadable("com.mbridge.msdk.foundation.entity.CampaignEx")) {
            return;
        }
        try {
            if (adObjectRef.get() instanceof CampaignEx) {
                campaign = (CampaignEx) adObjectRef.get();
            } else {
                // findInstanceCached looks inside the wrapped object for a CampaignEx, guided by
                // adConfig and the md value of the request details.
                campaign = ReflectionSearch.findInstanceCached(adConfig, CampaignEx.class, adObjectRef.get(), adRequest.getDetails().getMd());
            }
            if (null != campaign) {
                adHtml = campaign.getAdHtml();
                // A creative id of 0 falls back to the campaign id; for example, creative 0 with
                // id "abc" gives "abc", and creative 123 gives "123".
                if (0 == campaign.getCreativeId()) {
                    campaignId = campaign.getId();
                } else {
                    campaignId = String.valueOf(campaign.getCreativeId());
                }
                requestId = campaign.getRequestId();
                // The snapshot leaves out the "jumpResult" field before the click URL is checked.
                jsonData = JsonUtils.objectToJson(campaign, false, java.util.Set.of("jumpResult"));
                resolveClickUrl();
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public CreativeType getFormat() {
        // Only a snapshot containing the "nativeVideoTracking" key counts as video; with no
        // snapshot yet, the result is UNKNOWN.
        if (jsonData == null) {
            return CreativeType.UNKNOWN;
        } else if (jsonData.has("nativeVideoTracking")) {
            return CreativeType.VIDEO;
        } else {
            return CreativeType.UNKNOWN;
        }
    }

    @Override
    public String getName() {
        // Returns an empty string instead of null before capture or after release.
        return TextUtils.isEmpty(campaignId) ? "" : campaignId;
    }

    @Override
    public Object getData() {
        return jsonData;
    }

    @Override
    public String getVersion() {
        return requestId;
    }

    @Override
    public String getSdkVersion() {
        return adHtml;
    }

    @Override
    public void release() {
        // Clearing campaign removes the early return in setAdView.
        campaign = null;
        jsonData = null;
        requestId = null;
        campaignId = null;
        adHtml = null;
    }

    @Override
    public void destroy() {
        // no-op
    }

    // Replaces a non-web click URL with a store URL built from the package name
    public final void resolveClickUrl() throws JSONException {
        if (jsonData != null) {
            String clickUrl = jsonData.optString("clickURL");
            // optString gives an empty string for a missing key, so an absent clickURL is replaced
            // too, as is any non-web scheme.
            if (!URLUtil.isHttpUrl(clickUrl) && !URLUtil.isHttpsUrl(clickUrl)) {
                String packageName = jsonData.optString("packageName");
                String googlePlayUrl = AppUtils.INSTANCE.buildPlayStoreUrl(packageName);
                // A JSONException from put reaches the catch in setAdView.
                jsonData.put("clickURL", googlePlayUrl);
            }
        }
    }
}
