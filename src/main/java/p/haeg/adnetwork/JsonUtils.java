/*
 * Provides static helpers around org.json. They build URL query strings, flatten nested JSON into
 * one level, collect string leaves, convert any Java object to JSON, and search for a key
 * breadth-first. Conversion recurses through convertToJsonValue, mapToJson and reflectToJson, each
 * raising a depth counter. Past MAX_JSON_CONVERSION_DEPTH, that recursion yields JSONObject.NULL
 * or an empty object. Flattening and string collection treat arrays as objects keyed by index.
 */
package p.haeg.adnetwork;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class JsonUtils {

    /**
     * Only the value is URL-encoded, and the key is appended as given. URLEncoder writes spaces as
     * '+', which is then rewritten to %20, so key "q", value "a b&c" and separator "&" give
     * "&q=a%20b%26c".
     */
    public static String buildQueryParam(String key, String value, String separator) throws JSONException, UnsupportedEncodingException {
        return separator + key + "=" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * Converts a nested JSON object to a flat JSON object by collecting all leaf values
     *
     * @param jsonObject the JSON object to be flattened
     * @return the flattened JSON object
     */
    public static JSONObject toFlatJsonObject(JSONObject jsonObject) {
        JSONObject result = new JSONObject();

        // mergeJsonObjects writes into result as it goes, so on a JSONException the caller still
        // gets the entries added before the failure.
        try {
            return mergeJsonObjects(jsonObject, result, new HashSet<>());
        } catch (JSONException e) {
            return result;
        }
    }

    /**
     * Joins the pairs in the order names() returns them, with an empty separator before the first,
     * so {"a":"1","b":"x y"} gives "a=1&b=x%20y". The early return for an empty object comes
     * before names(), which returns null for an empty object.
     */
    public static String buildQueryString(JSONObject jsonObj) throws JSONException, UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();
        if (jsonObj.length() == 0) {
            // empty json
            return "";
        }

        JSONArray nameArray = jsonObj.names();

        // first element
        String key = nameArray.getString(0);
        String value = jsonObj.getString(key);
        sb.append(buildQueryParam(key, value, ""));


        // have more element?
        if (jsonObj.length() == 1) {
            // no
            return sb.toString();
        }

        for (int i = 1; i < jsonObj.names().length(); i++) {
            key = nameArray.getString(i);
            value = jsonObj.getString(key);

            sb.append(buildQueryParam(key, value, "&"));
        }
        return sb.toString();
    }

    /**
     * For example, length 3 gives [0,1,2]. Passed as names to JSONArray.toJSONObject, this turns
     * ["x","y"] into {"0":"x","1":"y"}, so arrays can be walked as objects.
     */
    public static JSONArray createIndexJsonArray(int length) {
        JSONArray indexArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            indexArray.put(i);
        }
        return indexArray;
    }

    /**
     * The checks run in order. Null and excessive depth give JSONObject.NULL, and JSON-ready
     * values pass through unchanged. Enums become their name, JsonConvertible objects use their
     * own toJSON, maps, collections and arrays recurse, and reflection is the last resort.
     */
    public static Object convertToJsonValue(Object obj, int depth, boolean prettyPrint, Set<String> fieldsToExclude) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if (depth > MAX_JSON_CONVERSION_DEPTH) {
            return JSONObject.NULL;
        }

        if (obj instanceof String
                || obj instanceof Number
                || obj instanceof Boolean
                || obj instanceof JSONObject
                || obj instanceof JSONArray) {
            return obj;
        }

        if (obj instanceof Enum) {
            return ((Enum<?>) obj).name();
        }

        if (obj instanceof JsonConvertible) {
            JSONObject json = ((JsonConvertible) obj).toJSON().getJsonObject();
            // Exclusions here remove keys only from the top level of the convertible's own JSON,
            // not from objects nested inside it.
            if (fieldsToExclude != null && !fieldsToExclude.isEmpty()) {
                for (String key : fieldsToExclude) {
                    json.remove(key);
                }
            }
            return json;
        }

        if (obj instanceof Map<?, ?>) {
            // Depth rises twice on the map path: mapToJson receives depth+1 and converts each
            // value at depth+2. So a map at depth 9 has its values converted at depth 11, and even
            // plain strings come back as JSONObject.NULL.
            return mapToJson((Map<?, ?>) obj, depth + 1, prettyPrint, fieldsToExclude);
        }

        if (obj instanceof Collection<?>) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) obj) {
                array.put(convertToJsonValue(item, depth + 1, prettyPrint, fieldsToExclude));
            }
            return array;
        }

        if (obj instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) obj) {
                array.put(convertToJsonValue(item, depth + 1, prettyPrint, fieldsToExclude));
            }
            return array;
        }

        return reflectToJson(obj, depth + 1, prettyPrint, fieldsToExclude);
    }

    // Helper method to recursively extract strings from a JSON object
    public static List<String> extractStrings(JSONObject jsonObject) {
        List<String> keywords = new ArrayList<>();
        try {
            return extractStrings(jsonObject, keywords);
        } catch (JSONException e) {
            return keywords;
        }
    }

    /**
     * Works depth-first, so a nested object's strings are added before the keys that follow it.
     * Numbers, booleans and nulls are skipped, and array items are reached through index-keyed
     * objects. For example, {"a":"x","b":{"c":"y"},"d":[1,"z"]} gives x, y, z when the keys come
     * in that order.
     */
    public static List<String> extractStrings(JSONObject jsonObject, List<String> keywords) throws JSONException {
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            if (value instanceof String) {
                keywords.add((String) value);
            } else if (value instanceof JSONObject) {
                // Recursively process nested JSONObjects
                extractStrings((JSONObject) value, keywords);
            } else if (value instanceof JSONArray) {
                JSONArray array = jsonObject.getJSONArray(key);
                if (array.length() > 0) {
                    extractStrings(array.toJSONObject(JsonUtils.createIndexJsonArray(array.length())), keywords);
                }
            }
        }

        return keywords;
    }

    /**
     * Copies every non-container leaf into result under its own key and recurses into objects, and
     * into arrays through index-keyed objects, so array items land under keys such as "0". A key
     * already in result gets a random suffix, so {"a":1,"b":{"a":2}} gives "a":1 and "a_<n>":2.
     */
    public static JSONObject mergeJsonObjects(JSONObject jsonObject, JSONObject result, Set<Object> visitedObjects) throws JSONException {
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            if (value instanceof JSONObject) {
                // Recursively process nested JSONObjects
                result = mergeJsonObjects((JSONObject) value, result, visitedObjects);
            } else if (value instanceof JSONArray) {
                JSONArray array = jsonObject.getJSONArray(key);
                if (array.length() > 0) {
                    JSONObject indexedJsonArray = array.toJSONObject(JsonUtils.createIndexJsonArray(array.length()));
                    result = mergeJsonObjects(indexedJsonArray, result, visitedObjects);
                }
            } else {
                // A value equal to one already visited is skipped, so {"x":"v","y":"v"} keeps only
                // "x". The set is emptied whenever any call returns, nested calls included, so a
                // value is remembered only until the next nested container has been processed.
                if (visitedObjects.contains(value)) {
                    continue;
                }

                // Add the actual object to the set of visited objects
                visitedObjects.add(value);

                String uniqueKey = key;

                if (result.has(uniqueKey)) {
                    // Key already exists in the resulting JSONObject, append a random number to make it unique
                    uniqueKey = addRandomSuffix(key); // Generate a unique key
                }

                // Check if the key is "vast_xml" and whether the value is a String
                if (value instanceof String && key.equalsIgnoreCase("vast_xml")) {
                    // A string under a "vast_xml" key, matched case-insensitively, is not copied.
                    // Instead, each URL parsed from it is added under its own suffixed "vast_xml"
                    // key.
                    appendVastXml((String) value, result);
                } else {
                    result.put(uniqueKey, value);
                }
            }
        }

        // Clear the visited set after completing the recursion
        visitedObjects.clear();

        return result;
    }

    /**
     * Parse, IO and JSON failures are swallowed, so URLs stored before a failure stay in result
     * and the rest are lost.
     */
    public static void appendVastXml(Object value, JSONObject result) {
        try {
            if (value instanceof String) {
                Set<String> vastUrls = AdXmlParser.parseUrls((String) value);
                for (String vastUrl : vastUrls) {
                    result.put(addRandomSuffix("vast_xml"), vastUrl);
                }
            }
        } catch (XmlPullParserException | IOException | JSONException e) {
        }
    }

    /**
     * Appends "_" and a number from 0 to 99999, so "id" becomes, for example, "id_4821". A fresh
     * Random is created on each call.
     */
    public static String addRandomSuffix(String originalKey) {
        // Add a random number to the key to make it unique
        return originalKey + "_" + new Random().nextInt(100000);
    }

    public static JSONObject objectToJson(Object obj) {
        return objectToJson(obj, true, null);
    }

    /**
     * Starts conversion at depth 0. An object that is neither JsonConvertible nor a Map goes to
     * reflectToJson, where a null obj ends in a caught exception and an empty object.
     */
    public static JSONObject objectToJson(Object obj, boolean prettyPrint, Set<String> fieldsToExclude) {
        if (obj instanceof JsonConvertible) {
            JSONObject json = ((JsonConvertible) obj).toJSON().getJsonObject();
            if (fieldsToExclude != null && !fieldsToExclude.isEmpty()) {
                for (String key : fieldsToExclude) {
                    json.remove(key);
                }
            }
            return json;
        }
        if (obj instanceof Map<?, ?>) {
            return mapToJson((Map<?, ?>) obj, 0, prettyPrint, fieldsToExclude);
        }
        return reflectToJson(obj, 0, prettyPrint, fieldsToExclude);
    }

    /**
     * Converts a Map object, which can contain any structure (including nested Maps, Lists, etc.),
     * into a JSONObject. Entries whose key is in the excluded set are skipped.
     *
     * @param map the Map object to convert to JSON
     * @return a JSONObject representation of the Map, empty if the maximum depth is exceeded
     */
    public static JSONObject mapToJson(Map<?, ?> map, int depth, boolean prettyPrint, Set<String> fieldsToExclude) {
        JSONObject json = new JSONObject();
        if (depth > MAX_JSON_CONVERSION_DEPTH) {
            return json;
        }
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys go through the same conversion and are then turned into strings, so an enum
                // key becomes its name and a null key becomes "null". Exclusion is matched against
                // that string, and a JSONException stops the loop but keeps the entries added so
                // far.
                Object key = convertToJsonValue(entry.getKey(), depth + 1, prettyPrint, fieldsToExclude);
                String keyString = key.toString();
                if (fieldsToExclude != null && fieldsToExclude.contains(keyString)) {
                    continue;
                }
                Object value = entry.getValue();
                json.put(keyString, convertToJsonValue(value, depth + 1, prettyPrint, fieldsToExclude));
            }
        } catch (JSONException e) {
        }
        return json;
    }

    public static JSONObject reflectToJson(Object obj, int depth, boolean prettyPrint, Set<String> fieldsToExclude) {
        JSONObject json = new JSONObject();
        if (depth > MAX_JSON_CONVERSION_DEPTH) {
            return json;
        }
        try {
            Class<?> clazz = obj.getClass();
            // Walks from the runtime class up through its superclasses, stopping before Object, so
            // inherited fields are included. Subclass fields are written first, and a superclass
            // field with the same name overwrites that entry.
            while (clazz != null && clazz != Object.class) {
                for (Field field : clazz.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Unreadable fields are skipped silently by the inner catch.
                    if (Modifier.isStatic(modifiers)
                            || Modifier.isTransient(modifiers)
                            || fieldsToExclude != null && fieldsToExclude.contains(field.getName())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object value = field.get(obj);
                        json.put(field.getName(), convertToJsonValue(value, depth + 1, prettyPrint, fieldsToExclude));
                    } catch (Exception ignored) {
                    }
                }
                clazz = clazz.getSuperclass();
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return json;
    }

    private static final int MAX_JSON_CONVERSION_DEPTH = 10;

    /**
     * The value under key in the object or in any object nested in it, searched level by level so
     * that the shallowest one is found first; null when there is none.
     */
    public static Object findJsonValueFast(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return null;
        }
        // Uses a queue, so containers found at one level are searched only after the current
        // level. Keys are matched only on objects, never on array positions. For example, with key
        // "k", {"a":{"k":1},"b":[{"k":2}]} has no match at the top level; a's object is polled
        // before b's array, so 1 is returned.
        ArrayDeque<Object> pending = new ArrayDeque<>();
        pending.add(jsonObject);
        while (!pending.isEmpty()) {
            Object node = pending.poll();
            if (node instanceof JSONObject) {
                JSONObject object = (JSONObject) node;
                if (object.has(key)) {
                    return object.opt(key);
                }
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    Object value = object.opt(keys.next());
                    if (value instanceof JSONObject || value instanceof JSONArray) {
                        pending.add(value);
                    }
                }
            } else if (node instanceof JSONArray) {
                JSONArray array = (JSONArray) node;
                for (int i = 0; i < array.length(); i++) {
                    Object value = array.opt(i);
                    if (value instanceof JSONObject || value instanceof JSONArray) {
                        pending.add(value);
                    }
                }
            }
        }
        return null;
    }

}
