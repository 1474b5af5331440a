/*
 * Creates an AdInstance for the "native" format from the given reference JSON.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class VungleNativeAdapter(
    refJson: JSONObject
) : AdInstance(refJson, "native")
