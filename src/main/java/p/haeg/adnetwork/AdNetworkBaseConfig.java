/*
 * Holds one ad network's parsed settings and finds a creative id (cid) inside a live ad object.
 * loadAll fills the config fields from sub-objects of the json field. The constructor passes its
 * json to the superclass and leaves this class's json field as an empty object, so loadAll parses
 * only what has been assigned to that field beforehand. getCid first retries the cid config that
 * matched last time and then walks cidConfigs in order. fetchCid and isValidCid both read the
 * shared cidConfig field, so they depend on getCid setting that field first.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents base ad network configuration object.
 *
 * 1. Cid searched by loop through array.
 */
public abstract class AdNetworkBaseConfig extends AdFormatPlayerConfig implements PlayerConfigProvider {

    public final AdObjectType owner;
    public volatile RefStringConfigAdNetworksDetails cidConfig;
    public AdNetworkConfig8 prebidConfig = new AdNetworkConfig8();
    public List<RefStringConfigAdNetworksDetails> cidConfigs;
    public JSONObject json = new JSONObject();
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails epConfig;
    public RefStringConfigAdNetworksDetails auctionIdConfig;
    public List<RefStringConfigAdNetworksDetails> auctionIdConfigs = new ArrayList<>();
    public RefJsonConfigAdNetworksDetails jsonConfig;



    public AdNetworkBaseConfig(AdObjectType owner, JSONObject json, String sdkVersion) {
        super(json, sdkVersion);
        this.owner = owner;
    }

    public void loadAll() {
        loadCids();
        loadWv();
        loadEp();
        loadPrebid();
        // loadAuctionId must run before loadAuctionIds, because the list falls back to the single
        // auctionIdConfig loaded here.
        loadAuctionId();
        loadAuctionIds();
    }

    public void loadWv() {
        JSONObject res = json.optJSONObject("wv");
        wvConfig = new RefGenericConfigAdNetworksDetails(res);
    }

    public final void loadAuctionIds() {
        auctionIdConfigs = new ArrayList<>();
        JSONArray arr = json.optJSONArray("iab_auction_id_l");
        // When "iab_auction_id_l" is missing, the list holds just auctionIdConfig, which is null
        // if "iab_auction_id" was absent too.
        if (arr == null) {
            auctionIdConfigs.add(auctionIdConfig);
            return;
        }
        try {
            for (int i = 0; i < arr.length(); i++) {
                auctionIdConfigs.add(new RefStringConfigAdNetworksDetails(arr.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // On a malformed element, the entries already parsed stay in the list and the single
            // auctionIdConfig is appended after them.
            auctionIdConfigs.add(auctionIdConfig);
        }
    }

    public void loadEp() {
        JSONObject res = json.optJSONObject("ep");
        epConfig = new RefGenericConfigAdNetworksDetails(res);
    }

    public void loadCids() {
        cidConfigs = new ArrayList<>();
        JSONArray cidArr = json.optJSONArray("cid");
        // A missing "cid" array leaves an empty list, so getCid's loop tries nothing and it
        // returns null unless the cached config matches.
        if (cidArr == null) {
            return;
        }
        try {
            for (int i = 0; i < cidArr.length(); i++) {
                cidConfigs.add(new RefStringConfigAdNetworksDetails(cidArr.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A non-object element ends parsing; entries before it are kept and later ones are
            // dropped.
            MibeFenLog.ignore(e);
        }
    }

    public final void loadAuctionId() {
        JSONObject auctionIdObj = json.optJSONObject("iab_auction_id");
        // An absent key leaves the previous auctionIdConfig in place instead of resetting it to
        // null.
        if (auctionIdObj != null) {
            auctionIdConfig = new RefStringConfigAdNetworksDetails(auctionIdObj);
        }
    }

    public final void loadPrebid() {
        prebidConfig = AdNetworkConfig8.fromJSONObject(json.optJSONObject("prebid"));
    }


    @Override
    public AdNetworkConfig8 getConfigSource() {
        return prebidConfig;
    }

    /**
     * Synchronized because it writes the shared cidConfig that fetchCid and isValidCid read. The
     * cached config is tried with the real owner type, and its raw data is cleared first so a
     * failed lookup leaves no stale value. If that fails, the loop sets this.cidConfig before each
     * fetch. For example, with three configs where the second yields a valid value, cidConfig ends
     * as the second and is tried first on the next call. If nothing matches, null is returned and
     * cidConfig stays on the last entry tried.
     */
    public String getCid(Object adObj, AdSdk adSdk, AdFormat adFormat) {
        synchronized (this) {
            if (cidConfig != null) {
                cidConfig.setCidRawData(null);
                ReflectionResult<String> cidResult = fetchCid(owner, adObj, adSdk, adFormat);
                if (isValidCid(cidResult)) {
                    cidConfig.setCidRawData(cidResult.getValue());
                    return cidResult.getValue();
                }
            }
            for (RefStringConfigAdNetworksDetails cidConfig : cidConfigs) {
                this.cidConfig = cidConfig;
                ReflectionResult<String> cidResult = fetchCid(AdObjectType.UNCACHEABLE, adObj, adSdk, adFormat);
                if (isValidCid(cidResult)) {
                    cidConfig.setCidRawData(cidResult.getValue());
                    return cidResult.getValue();
                }
            }
            return null;
        }
    }

    public final ReflectionResult<String> fetchCid(AdObjectType owner, Object adObj, AdSdk adSdk, AdFormat adFormat) {
        // Requires cidConfig to be set; the key, ml and SDK- and format-specific md parameters all
        // come from it.
        return MapSearchUtils.findFirstInternal(owner, adObj, cidConfig.getKey(), false, cidConfig.getMl(), cidConfig.getActualMd(adSdk, adFormat));
    }

    public final boolean isValidCid(ReflectionResult<String> cidResult) {
        if (cidResult == null) return false;
        String rawCid = cidResult.getValue();
        // A result is accepted only if it is non-empty and contains the current config's key; for
        // key "abc", the value "xabcx" passes and "" fails.
        return !TextUtils.isEmpty(rawCid) && rawCid.contains(cidConfig.getKey());
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType, PlayerConfigOwner owner) {
        return findPlayerConfig(adDataType, owner);
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public List<RefStringConfigAdNetworksDetails> getCidConfigs() {
        return cidConfigs;
    }

    public RefGenericConfigAdNetworksDetails getEpConfig() {
        return epConfig;
    }

    public List<RefStringConfigAdNetworksDetails> getAuctionIdConfigs() {
        return auctionIdConfigs;
    }

    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return jsonConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

}
