/*
 * Both details start empty and are replaced together only when a "rewarded" object exists. A
 * missing "tag" or "obj" reaches its details constructor as null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/**
 * The Facebook rewarded config: where the ad's json ("tag") and the rewarded ad object ("obj") are
 * found, read from the "rewarded" object as the other networks' rewarded configs read theirs.
 */
class RewardedConfig5(jsonObj: JSONObject?) : AdFormatPlayerConfig(jsonObj, "rewarded") {
    var jsonConfig = RefJsonConfigAdNetworksDetails()
    var genericConfig = RefGenericConfigAdNetworksDetails()

    init {
        jsonObj?.optJSONObject("rewarded")?.let { adConfig ->
            jsonConfig = RefJsonConfigAdNetworksDetails(adConfig.optJSONObject("tag"))
            genericConfig = RefGenericConfigAdNetworksDetails(adConfig.optJSONObject("obj"))
        }
    }
}
