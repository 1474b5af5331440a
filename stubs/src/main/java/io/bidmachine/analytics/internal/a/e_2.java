// Stand-in for BidMachine analytics SDK internal class a.e_2: converts a map to a JSON object and back.
package io.bidmachine.analytics.internal.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class e_2 {
    private e_2() {}

    public static JSONObject a(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) json.put(String.valueOf(entry.getKey()), entry.getValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static Map<String, Object> a(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
