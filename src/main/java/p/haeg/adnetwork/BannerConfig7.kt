/*
 * Binds an AdInstance built from the given JSON object to the "banner" type.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class BannerConfig7(obj: JSONObject) : AdInstance(obj, "banner")
