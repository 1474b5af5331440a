/*
 * Returns the JSON payload of an ad data wrapper when its getData yields a JSONObject and null
 * otherwise; the single-argument extractJson and getNativeAdInfo always return null.
 */
package p.haeg.adnetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdDataSource implements AdDataExtractor {

    @Override
    public JSONObject extractJson(Object adRef) throws JSONException {
        return null;
    }

    @Override
    public JSONObject extractJson(Object adRef, AdViewWrapper2<?> adData) {
        if (adData == null || !(adData.getData() instanceof JSONObject)) {
            return null;
        }
        return (JSONObject) adData.getData();
    }

    @Override
    public ParamsEnricher getNativeAdInfo() {
        return null;
    }
}
