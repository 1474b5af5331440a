/*
 * Declares one source of a possibly null JSON configuration object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

interface JsonConfigProvider {
    fun getJsonObject(): JSONObject?
}
