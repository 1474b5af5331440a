/*
 * Reads three integer settings from the ric object under the given format key of a config object;
 * a missing config, section, object or key yields 0.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class RicConfig(
    configJson: JSONObject?,
    adFormat: String
) : AdSizeProvider {

    private var ricJson: JSONObject? =
        configJson?.optJSONObject(adFormat)?.optJSONObject("ric")

    override fun getPreRiMd(): Int {
        return ricJson?.optInt("pre_ri_md") ?: 0
    }

    override fun getLoadMd(): Int {
        return ricJson?.optInt("l_md") ?: 0
    }

    override fun getRiMd(): Int {
        return ricJson?.optInt("ri_md") ?: 0
    }
}
