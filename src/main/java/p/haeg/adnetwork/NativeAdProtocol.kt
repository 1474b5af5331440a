/*
 * Config built from optional serialized JSON, passed to its base with the name "native".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class NativeAdProtocol(
    serialized: JSONObject?
) : AdNetworkConfig10(
    serialized,
    "native"
)
