/*
 * details starts empty and is replaced only when the json has a "native" object; a missing "data"
 * key reaches the details constructor as null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/**
 * The Facebook native config: where the native ad's json is found ("data" in the "native"
 * object), as the GAM native config reads it.
 */
class NativeConfigHolder(jsonObj: JSONObject?) : AdFormatPlayerConfig(jsonObj, "native") {
    var details = RefJsonConfigAdNetworksDetails()

    init {
        jsonObj?.optJSONObject("native")?.let { adConfig ->
            details = RefJsonConfigAdNetworksDetails(adConfig.optJSONObject("data"))
        }
    }
}
