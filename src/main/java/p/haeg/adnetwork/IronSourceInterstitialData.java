/*
 * Extracts the winning bid from an interstitial's ad markup. setAdView returns at once while a bid
 * is held. When the mediator is IronSource or LevelPlay, it takes server data found by reflection,
 * trying plain JSON, decryption, Base64 and then a scan of every AdData instance. For other
 * mediators it looks the markup up under a placement-keyed string. The first bid of the
 * URL-decoded markup's seatbid becomes bidJson, its creative id is stored, and an MRAID URL
 * switches the data type to MRAID. release clears these fields and destroys the request.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.util.Base64;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class IronSourceInterstitialData extends BaseAdInfo<Object> {

    public String creativeId = null;
    public String mraidUrl = null;
    public JSONObject bidJson;
    public AdDataType adDataType = AdDataType.JSON;
    public InterstitialConfig2 adapter;
    public AdNetworkParams adRequest;


    public IronSourceInterstitialData(InterstitialConfig2 adapter, AdNetworkParams adRequest) {
        this.adapter = adapter;
        this.adRequest = adRequest;
    }

    @Override
    public String getBundleId() {
        return null;
    }

    @Override
    public void setAdView(WeakReference<Object> mImpl) {
        try {
            // Parsing happens once per bid; release resets bidJson to null so a later call parses
            // again.
            if (bidJson != null) return;
            JSONObject impData;

            AdSdk sdk = adRequest.getMediatorExtraData().getSdk();
            if (sdk == AdSdk.IRONSOURCE || sdk == AdSdk.LEVELPLAY) {
                // If either lookup returns null, the optString call below throws, the outer catch
                // logs it, and all fields stay unset.
                impData = fetchServerJson();
            } else {
                impData = requestMarkup(mImpl);
            }

            // A missing adMarkup yields an empty string, which decodes to empty and returns here.
            String adMarkup = URLDecoder.decode(impData.optString("adMarkup"), "utf-8");
            if (TextUtils.isEmpty(adMarkup)) return;

            JSONObject adData = new JSONObject(adMarkup);
            if (!adData.has("seatbid")) return;
            JSONObject seatbid = adData.getJSONObject("seatbid");
            if (!seatbid.has("bid")) return;
            JSONArray bids = seatbid.getJSONArray("bid");
            if (bids.length() <= 0) return;

            bidJson = bids.getJSONObject(0);
            // creativeId is preferred and crid used otherwise; optString gives an empty string
            // when the chosen key is absent.
            creativeId = bidJson.has("creativeId") ? bidJson.optString("creativeId") : bidJson.optString("crid");

            parseVideoSource();
        } catch (Exception ex) {
            MibeFenLog.ignore(ex);
        }

    }

    public final JSONObject requestMarkup(WeakReference<Object> mainImplementation) {
        try {
            int maxDepth = adapter.getDetails().getActualMd(adRequest.getMediatorExtraData().getSdk(), adRequest.getMediatorExtraData().getAdFormat());
            String keyFormat = adapter.getDetails().getKey();
            String rawPlacementId = adRequest.getMediatorExtraData().getPlacementId();
            // The config key is a format string whose placeholder receives the raw placement id,
            // and the result is matched against map keys down to maxDepth.
            String searchKey = String.format(keyFormat, rawPlacementId);
            ReflectionResult<String> adDataRes = MapSearchUtils.findFirst(AdObjectType.IRONSOURCE_INTERSTITIAL_CID, mainImplementation.get(), searchKey, maxDepth);
            // Any failure, including no match, is logged and yields null.
            return new JSONObject(adDataRes.getValue());
        } catch (Exception ex) {
            MibeFenLog.ignore(ex);
        }
        return null;
    }

    @Override
    public AdDataType getAdDataType() {
        return adDataType;
    }

    @Override
    public String getViewId(Object mImpl) {
        return mraidUrl;
    }

    @Override
    public void destroy() {
        loadAdapter();
    }

    @Override
    public CreativeType getFormat() {
        return CreativeType.UNKNOWN;
    }

    @Override
    public String getName() {
        // Never returns null; a missing creative id becomes an empty string.
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    @Override
    public AdType2 getRefData() {
        return AdType2.INTERSTITIAL_AD_JSON;
    }

    @Override
    public Object getData() {
        return bidJson;
    }

    @Override
    public String getSdkVersion() {
        // Returns the MRAID URL, the same value as getViewId; VungleAdWrapper.getMraidUrl reads it
        // through this method.
        return mraidUrl;
    }

    @Override
    public void release() {
        bidJson = null;
        creativeId = null;
        mraidUrl = null;

        if (adRequest != null) {
            adRequest.destroy();
        }
        adRequest = null;
    }


    public final JSONObject fetchServerJson() {
        // Searches up to depth 3 from the LevelPlay object; a null result makes every parse below
        // throw, which ends in fetchServerJsonFallback.
        AdData serverData = ReflectionSearch.findInstanceCached(
                AdObjectType.IRONSOURCE_INTERSTITIAL_DATA,
                AdData.class,
                LevelPlayAdHelper.INSTANCE.getCachedObjectOrLoad(),
                3
        );
        try {
            // Decoding order is plain JSON, decrypted bidding data, Base64, then a scan of all
            // AdData instances; each step runs only when the previous one throws.
            return new JSONObject(serverData.getServerData());

        } catch (Exception ex1) {
            // Server data may be encrypted and zipped, or Base64 encoded
            try {
                return new JSONObject(BigoHelper.INSTANCE.decryptBiddingData(serverData.getServerData()));
            } catch (Exception ex) {
                MibeFenLog.ignore(ex);
                return parseBase64Json(serverData);
            }
        }
    }

    public final JSONObject parseBase64Json(AdData serverData) {
        try {
            String decodedJson = new String(Base64.decode(serverData.getServerData(), Base64.DEFAULT), StandardCharsets.UTF_8);
            return new JSONObject(decodedJson);
        } catch (Exception ex) {
            MibeFenLog.ignore(ex);
            return fetchServerJsonFallback();
        }
    }

    public final JSONObject fetchServerJsonFallback() {
        Object levelPlayObject = LevelPlayAdHelper.INSTANCE.getCachedObjectOrLoad();
        AdData instance;
        // Returns the first instance with non-empty server data that parses either as plain JSON
        // or after decryption, and null when none does.
        for (AdData data : ReflectionSearch.collectInstances(AdData.class, levelPlayObject, 3)) {
            instance = data;
            if (TextUtils.isEmpty(instance.getServerData())) continue;
            try {
                return new JSONObject(instance.getServerData());
            } catch (Exception ex1) {
                try {
                    return new JSONObject(BigoHelper.INSTANCE.decryptBiddingData(instance.getServerData()));
                } catch (Exception ex) {
                    MibeFenLog.ignore(ex);
                }
            }
        }
        return null;
    }

    public final void parseVideoSource() {
        try {
            // optJSONObject returns null for a missing key, so the next call in the chain throws;
            // the catch leaves mraidUrl unchanged and the type stays JSON.
            mraidUrl = bidJson.optJSONObject("ext").
                    optJSONObject("videoData").
                    optJSONObject("videoSource").
                    optString("mraid");
            if (!TextUtils.isEmpty(mraidUrl)) {
                adDataType = AdDataType.MRAID;
            }
        } catch (Exception ex) {
            MibeFenLog.ignore(ex);
        }
    }

    public final void loadAdapter() {
        adapter = (InterstitialConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }
}
