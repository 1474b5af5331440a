/*
 * Fills adNetworkParams.extraData from the stored bid response. The outer JSON's "response" string
 * is base64-gzip decoded and parsed, and its "body" string is parsed again as a JSON object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

object MaxSdkHelper {
    fun parseResponse(adNetworkParams: AdNetworkParams) {
        try {
            val adRef = adNetworkParams.adRef
            val details = MaxAdHelper.instance.getBidResponse(adRef)
            val jsonObject = JSONObject(details ?: "")

            val decodedStr = AdUtils.decodeBase64Gzip(jsonObject.optString("response"))
            val extraData = decodedStr?.let {
                val json = JSONObject(it)
                JSONObject(json.optString("body"))
            }
            adNetworkParams.extraData = extraData
            // isActive is only ever raised here; a null decode sets extraData to null and leaves
            // isActive unchanged.
            if (adNetworkParams.extraData != null) adNetworkParams.isActive = true
        } catch (e: Exception){
            // A null response becomes "", which fails to parse. Any failure lands here before
            // extraData is assigned, so it keeps its old value.
            MibeFenLog.ignore(e)
            return
        }
    }
}
