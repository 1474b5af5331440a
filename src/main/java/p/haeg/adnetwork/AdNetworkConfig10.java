/*
 * Reads an ad network's section from the shared configuration JSON into raw, core, header-tag,
 * prebid and "mbd" sub-configs, and serves player configs through PlayerConfigProvider. The
 * constructor picks the section under name, then initConfigs builds each holder from a child
 * object of config. The getters return the holders, and getConfigSource exposes the prebid config
 * built by AdNetworkConfig8.fromJSONObject. Player config lookups go to the inherited
 * findPlayerConfig.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.mibefen.sdk.engine.adformat.AdDataType;

import org.json.JSONObject;

public abstract class AdNetworkConfig10 extends AdFormatPlayerConfig implements PlayerConfigProvider {
    public RefJsonConfigAdNetworksDetails rawConfig;
    public RefJsonConfigAdNetworksDetails coreConfig;
    public RefStringConfigAdNetworksDetails hTagConfig;
    public AdNetworkConfig8 prebidConfig;
    public RefGenericConfigAdNetworksDetails mbdConfig;

    public JSONObject config = new JSONObject();

    public AdNetworkConfig10(JSONObject mainConfig, String name) {
        super(mainConfig, name);
        // Unlike a plain has() check, this keeps the empty default when a value under name exists
        // but is not a JSON object.
        if (mainConfig != null && mainConfig.optJSONObject(name) != null) {
            config = mainConfig.optJSONObject(name);
        }
        // initConfigs is overridable and runs from the constructor, so a subclass override
        // executes before that subclass's own field initializers have run.
        initConfigs();
    }

    private void initHTagConfig() {
        JSONObject htagJson = config.optJSONObject("h_tag");
        hTagConfig = new RefStringConfigAdNetworksDetails(htagJson);
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType, PlayerConfigOwner playerConfigOwner) {
        return findPlayerConfig(adDataType, playerConfigOwner);
    }

    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    public RefGenericConfigAdNetworksDetails getMbdConfig() {
        return mbdConfig;
    }

    @Override
    public AdNetworkConfig8 getConfigSource() {
        return prebidConfig;
    }

    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public RefStringConfigAdNetworksDetails getHTagConfig() {
        return hTagConfig;
    }

    public final void initCoreConfig() {
        JSONObject coreJson = config.optJSONObject("core");
        coreConfig = new RefJsonConfigAdNetworksDetails(coreJson);
    }

    public void initMbdConfig() {
        JSONObject mbdJson = config.optJSONObject("mbd");
        mbdConfig = new RefGenericConfigAdNetworksDetails(mbdJson);
    }

    /**
     * Builds holders for "raw", "core", "h_tag", "prebid" and "mbd" in that order. This method and
     * initMbdConfig are the only overridable steps, so a subclass can change how the "mbd" part,
     * or the whole set, is read.
     */
    public void initConfigs() {
        initRawConfig();
        initCoreConfig();
        initHTagConfig();
        initPrebidConfig();
        initMbdConfig();
    }

    public final void initPrebidConfig() {
        JSONObject prebidConfigJson = config.optJSONObject("prebid");
        prebidConfig = AdNetworkConfig8.fromJSONObject(prebidConfigJson);
    }

    public final void initRawConfig() {
        JSONObject defaultConfigJson = config.optJSONObject("raw");
        rawConfig = new RefJsonConfigAdNetworksDetails(defaultConfigJson);
    }
}
