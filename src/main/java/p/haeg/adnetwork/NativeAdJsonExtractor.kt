/*
 * Returns the wrapper's data only if it is a JSONObject, else null; the one-argument form always
 * returns an empty object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class NativeAdJsonExtractor : AdDataExtractor {

    override fun extractJson(dataObject: Any, secondData: AdViewWrapper2<*>?): JSONObject? {
        return (secondData?.getData() as? JSONObject)
    }

    override fun extractJson(dataObject: Any): JSONObject {
        return JSONObject()
    }
}
