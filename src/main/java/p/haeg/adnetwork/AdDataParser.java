/*
 * Searches an object graph by reflection for org.json JSONObject instances that have at least a
 * minimum number of entries and contain every given key. findJson first asks the shared
 * CachedFieldStore to follow a field path stored for the ad object type. Only when that fails does
 * it walk the graph depth-first with searchField, which records the chain of fields it took on a
 * BoundedStack so the path can be stored for next time. findJsonObject runs the same walk without
 * the store, and findAllJson with collectJson gathers every match instead of stopping at the
 * first. Each call creates its own visited-value cache and clears it afterwards.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import static com.mibefen.sdk.utils.CachedFieldType.ATOMICREFERENCE;
import static com.mibefen.sdk.utils.CachedFieldType.COLLECTION;
import static com.mibefen.sdk.utils.CachedFieldType.MAP_KEY;
import static com.mibefen.sdk.utils.CachedFieldType.MAP_VALUE;
import static com.mibefen.sdk.utils.CachedFieldType.OBJECT_ARRAY;
import static com.mibefen.sdk.utils.CachedFieldType.PROXY;
import static com.mibefen.sdk.utils.CachedFieldType.REGULAR;
import static com.mibefen.sdk.utils.CachedFieldType.WEAKREFERENCE;

public class AdDataParser {

    /**
     * Shared by every findJson call. It is built once in the static initializer from AppContext's
     * version-changed flag and the default ad object type.
     */
    public static final CachedFieldStore sdkCache;

    static {
        sdkCache = new CachedFieldStore(AppContext.INSTANCE.isVersionChanged(), AdObjectType.getDefault());
    }

    public static void init() {
        // Empty; calling it loads the class and runs its static initializer
    }

    /**
     * Recursively searches the fields of `sdkObj` for a JSON object with at least
     * `minLength` entries that contains all of the given keys. Field paths cached
     * for the ad object type are tried first, and a newly found path is stored.
     *
     * @return the matching JSONObject, or null if none was found.
     */
    public static JSONObject findJson(AdObjectType adObjectType, Object sdkObj, Integer minLength, String[] keys, Integer maxDepth) {
        // A null root returns null before the stored path is tried.
        if (sdkObj == null) return null;

        // Visited values for this call only, created with a bound of 2000 entries and cleared in
        // the finally block.
        BoundedCache<Object> sdkFieldObjects = new BoundedCache<>(2000);

        // Fast path: when field paths are stored for this type, ObjectFieldSearch follows them; on
        // failure the full scan below runs.
        if (sdkCache.hasFields(adObjectType)) {
           AdResult2 result = ObjectFieldSearch.findMatchingObject(adObjectType, JSONObject.class, sdkObj, sdkCache, null, true);
            if (result.isSuccess()) {
                return (JSONObject) result.getPayload();
            }
        }

        BoundedStack<CachedField> fieldStack = new BoundedStack<>();
        try {
            // A null minLength becomes 0, so any size passes; a null maxDepth becomes 50. The walk
            // starts at level 0 with an empty path.
            ReflectionResult<JSONObject> payload = searchField(sdkObj, minLength == null ? 0 : minLength, keys, sdkFieldObjects, fieldStack, "", maxDepth == null ? 50 : maxDepth, 0);

            if (payload == null) return null;

            // After a hit, fieldStack holds the fields from the root to the match in push order,
            // and is passed to cacheIfChanged so a later call can take the fast path. Misses store
            // nothing.
            sdkCache.cacheIfChanged(adObjectType, fieldStack);
            return payload.getValue();
        } catch (IllegalAccessException e) {
            // A reflection access failure is reported the same way as no match.
            return null;
        } finally {
            sdkFieldObjects.clear();
        }
    }

    /**
     * Walks every field of currentObject depth-first and returns the first match, with its dotted
     * path such as ".a.b", its container and its level. Each descent pushes one CachedField before
     * recursing, and every call that ends in a miss pops once, so a failed branch removes its own
     * entry. On a hit the entries stay, with the final field pushed last, and form the path
     * findJson stores.
     */
    public static ReflectionResult<JSONObject> searchField(
            Object currentObject,
            int minLength,
            String[] keys,
            BoundedCache<Object> cache,
            BoundedStack<CachedField> stack,
            String path,
            int maxDepth,
            int level
    ) throws IllegalAccessException {
        // The last argument differs between the root (level 0) and nested objects.
        Field[] fields = ReflectionUtils.getAllFields(currentObject, true, ReflectionUtils.isPositive(level));
        // With no fields there is nothing to search, so the entry the caller pushed for this
        // object is popped and a miss is returned.
        if (fields.length < 1) {
            stack.pop();
            return null;
        }

        // Objects whose class lies under either package prefix are not entered, which also pops
        // the caller's entry. getPackage can be null, hence the first check.
        if (currentObject.getClass().getPackage() != null && (currentObject.getClass().getPackage().getName().startsWith("com.mibefen") || currentObject.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            stack.pop();
            return null;
        }

        for (Field field : fields) {
            Object value = ReflectionUtils.getFieldValue(currentObject, field);
            // Null and enum values are never entered.
            if (value == null || value.getClass().isEnum()) continue;

            try {
                // Already visited values are skipped, which stops cycles from recursing until
                // maxDepth.
                if (cache.contains(value)) continue;

                if (AdUtils.isUnsupportedClassPair(value.getClass(), String.class)) continue;

                // JSONObject fields are tested but never searched inside. On a match the field is
                // pushed as REGULAR, so the stored path ends on it.
                if (value instanceof JSONObject) {
                    JSONObject json = (JSONObject) value;
                    if (matchesJson(json, minLength, keys)) {
                        stack.push(new CachedField(field, REGULAR));
                        return new ReflectionResult<>(json, path + "." + field.getName(), value, level);
                    }
                    continue;
                }
                // Values AdUtils reports as supported are not entered.
                if (AdUtils.isSupportedValue(value)) {
                    continue;
                }

                // For a WeakReference, a JSONObject referent is tested in place, and any other
                // referent is entered one level down under a WEAKREFERENCE entry.
                if (value instanceof WeakReference) {
                    if (((WeakReference<?>) value).get() instanceof JSONObject) {
                        JSONObject json = (JSONObject) ((WeakReference<?>) value).get();
                        if (matchesJson(json, minLength, keys)) {
                            stack.push(new CachedField(field, WEAKREFERENCE));
                            return new ReflectionResult<>(json, path + "." + field.getName(), value, level);
                        }
                    } else {
                        // Depth guard: a child is entered only when level + 1 < maxDepth. With
                        // maxDepth 2 the root at level 0 may enter level 1, but level 1 enters
                        // nothing further.
                        if (level + 1 < maxDepth) {
                            stack.push(new CachedField(field, WEAKREFERENCE));
                            ReflectionResult<JSONObject> payload = searchField(((WeakReference<?>) value).get(), minLength, keys, cache, stack, path + "." + field.getName(), maxDepth, level + 1);
                            if (payload != null) return payload;
                        }
                    }
                    continue;
                }

                // Same handling as WeakReference, recorded as ATOMICREFERENCE.
                if (value instanceof AtomicReference) {
                    if (((AtomicReference<?>) value).get() instanceof JSONObject) {
                        JSONObject json = (JSONObject) ((AtomicReference<?>) value).get();
                        if (matchesJson(json, minLength, keys)) {
                            stack.push(new CachedField(field, ATOMICREFERENCE));
                            return new ReflectionResult<>(json, path + "." + field.getName(), value, level);
                        }
                    } else {
                        if (level + 1 < maxDepth) {
                            stack.push(new CachedField(field, ATOMICREFERENCE));
                            ReflectionResult<JSONObject> payload = searchField(((AtomicReference<?>) value).get(), minLength, keys, cache, stack, path + "." + field.getName(), maxDepth, level + 1);
                            if (payload != null) return payload;
                        }
                    }
                    continue;
                }

                // A dynamic proxy keeps its state in its invocation handler, so the walk enters
                // the handler rather than the proxy's own fields.
                if (value instanceof Proxy) {
                    InvocationHandler handler = Proxy.getInvocationHandler(value);
                    if (level + 1 < maxDepth) {
                        stack.push(new CachedField(field, PROXY));
                        ReflectionResult<JSONObject> payload = searchField(handler, minLength, keys, cache, stack, path + "." + field.getName(), maxDepth, level + 1);
                        if (payload != null) return payload;
                    }
                    continue;
                }


                if (value instanceof Collection) {
                    // Skips empty collections, and a collection reached through the same Field as
                    // the last COLLECTION entry on the stack. This stops a node class from
                    // re-entering its own list field level after level.
                    if (((Collection<?>) value).isEmpty() || (!stack.isEmpty() && stack.lastElement().getType() == CachedFieldType.COLLECTION && stack.lastElement().getField().equals(field))) {
                        continue;
                    }

                    // Elements are checked in iteration order. The stored COLLECTION entry names
                    // only the field, not which element matched.
                    for (Object o : (Collection<?>) value) {
                        if (o instanceof JSONObject) {
                            if (matchesJson((JSONObject) o, minLength, keys)) {
                                stack.push(new CachedField(field, COLLECTION));
                                return new ReflectionResult<>((JSONObject) o, path + "." + field.getName(), value, level);
                            }
                        } else {
                            if (o == null) continue;
                            if (level + 1 < maxDepth) {
                                stack.push(new CachedField(field, COLLECTION));
                                // The collection is marked visited before descending, so another
                                // path cannot walk it again.
                                cache.add(value);
                                ReflectionResult<JSONObject> payload = searchField(o, minLength, keys, cache, stack, path + "." + field.getName(), maxDepth, level + 1);
                                if (payload != null) return payload;
                            }
                        }
                    }
                    continue;
                }

                if (value instanceof Map) {
                    // Same guard as for collections, for a field just entered as a map key or
                    // value.
                    if (!stack.isEmpty() && (stack.lastElement().getType() == MAP_KEY || stack.lastElement().getType() == MAP_VALUE) && stack.lastElement().getField().equals(field)) {
                        continue;
                    }

                    try {
                        // Only map values are searched, never keys, and they are recorded as
                        // MAP_VALUE.
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getValue() instanceof JSONObject) {
                                if (matchesJson((JSONObject) entry.getValue(), minLength, keys)) {
                                    stack.push(new CachedField(field, MAP_VALUE));
                                    return new ReflectionResult<>((JSONObject) entry.getValue(), path + "." + field.getName(), value, level);
                                }
                            } else {
                                if (entry.getValue() == null) continue;
                                if (level + 1 < maxDepth) {
                                    cache.add(value);
                                    stack.push(new CachedField(field, MAP_VALUE));
                                    ReflectionResult<JSONObject> payload = searchField(entry.getValue(), minLength, keys, cache, stack, path + "." + field.getName(), maxDepth, level + 1);
                                    if (payload != null) return payload;
                                }
                            }
                        }
                        continue;
                    } catch (ConcurrentModificationException exception) {
                        MibeFenLog.ignore(exception);
                    }

                }

                // Primitive arrays are not Object[], so they fall through to the generic branch.
                if (value instanceof Object[]) {
                    if (((Object[]) value).length < 1) continue;

                    if (!stack.isEmpty() && stack.lastElement().getType() == OBJECT_ARRAY && stack.lastElement().getField().equals(field))
                        continue;
                    for (Object o : (Object[]) value) {
                        if (o instanceof JSONObject) {
                            if (matchesJson((JSONObject) o, minLength, keys)) {
                                stack.push(new CachedField(field, OBJECT_ARRAY));
                                return new ReflectionResult<>((JSONObject) o, path + "." + field.getName(), value, level);
                            }
                        } else {
                            if (o == null) continue;
                            if (level + 1 < maxDepth) {
                                stack.push(new CachedField(field, OBJECT_ARRAY));
                                cache.add(value);
                                ReflectionResult<JSONObject> payload = searchField(o, minLength, keys, cache, stack, path + "." + field.getName(), maxDepth, level + 1);
                                if (payload != null) return payload;
                            }
                        }
                    }
                    continue;
                }

                // Any other object is marked visited, pushed as REGULAR and searched one level
                // deeper.
                if (level + 1 < maxDepth) {
                    cache.add(value);
                    stack.push(new CachedField(field, REGULAR));
                    ReflectionResult<JSONObject> payload = searchField(value, minLength, keys, cache, stack, path + "." + field.getName(), maxDepth, level + 1);
                    if (payload != null) return payload;
                }
            } catch (Exception | OutOfMemoryError e) {
                MibeFenLog.ignore(e);
            }
        }
        // No field matched, so the caller's entry is popped.
        stack.pop();
        return null;
    }

    /**
     * Null fails, and fewer than minLength entries fails. A null or empty keys array accepts any
     * large enough object; otherwise every key must be present. Example: {"a":1,"b":2} with
     * minLength 2 and keys ["a"] passes, but fails with minLength 3.
     */
    public static boolean matchesJson(JSONObject json, int minLength, String[] keys) {
        if (json == null) return false;
        if (json.length() < minLength) return false;
        if (keys == null) return true;
        for (String k : keys) {
            if (!json.has(k)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same scan as findJson, but no stored path is tried and nothing is stored. The field stack is
     * filled and then dropped.
     */
    public static JSONObject findJsonObject(Object obj, Integer minLength, String[] keys, Integer maxDepth) {
        if (obj == null) return null;

        BoundedCache<Object> sdkFieldObjects = new BoundedCache<>(2000);
        BoundedStack<CachedField> fieldStack = new BoundedStack<>();
        try {
            ReflectionResult<JSONObject> payload = searchField(obj, minLength == null ? 0 : minLength, keys, sdkFieldObjects, fieldStack, "", maxDepth == null ? 50 : maxDepth, 0);

            if (payload == null) return null;
            return payload.getValue();
        } catch (IllegalAccessException e) {
            return null;
        } finally {
            sdkFieldObjects.clear();
        }
    }

    /**
     * Returns every match; a null root gives an empty set.
     */
    public static Set<JSONObject> findAllJson(Object sdkObj, Integer minLength, String[] keys, Integer maxDepth) {
        if (sdkObj == null) return new HashSet<>();

        int maxDepthValue = maxDepth == null ? 50 : maxDepth;
        BoundedCache<Object> sdkFieldObjects = new BoundedCache<>(2000);

        Set<JSONObject> result;
        try {
            result = collectJson(sdkObj, minLength == null ? 0 : minLength, keys, sdkFieldObjects, new HashSet<>(), maxDepthValue, 0);
            sdkFieldObjects.clear();
            return result;
        } catch (IllegalAccessException e) {
            // On an access failure an empty set is returned, even if some matches had already been
            // gathered.
            return new HashSet<>();
        }
    }

    /**
     * Unlike searchField, this walk does not stop at a match, adds every match to the shared
     * result set and keeps no field stack. The depth test happens on entry and only fails when
     * currentDepth > maxDepth, so with maxDepth 50 levels 0 to 50 are scanned.
     */
    public static Set<JSONObject> collectJson(Object currentObject, Integer minLength, String[] keys, BoundedCache<Object> fieldBlacklist, HashSet<JSONObject> result, Integer maxDepth, int currentDepth) throws IllegalAccessException {
        if (currentDepth > maxDepth) {
            fieldBlacklist.remove(currentObject.getClass());
            return result;
        }

        Field[] fields = ReflectionUtils.getAllFields(currentObject, true, ReflectionUtils.isPositive(currentDepth));
        if (fields.length < 1) return result;

        if (currentObject.getClass().getPackage() != null && (currentObject.getClass().getPackage().getName().startsWith("com.mibefen") || currentObject.getClass().getPackage().getName().startsWith("p.haeg.w")))
            return result;
        for (Field field : fields) {
            Object value = ReflectionUtils.getFieldValue(currentObject, field);
            // Unlike searchField, enum values are not skipped here.
            if (value == null) continue;
            try {
                if (fieldBlacklist.contains(value)) continue;
                if (AdUtils.isUnsupportedClassPair(value.getClass(), String.class)) continue;
                if (value instanceof JSONObject) {
                    JSONObject json = (JSONObject) value;
                    if (matchesJson(json, minLength, keys)) result.add(json);
                    continue;
                }
                if (AdUtils.isSupportedValue(value)) {
                    continue;
                }

                // Proxies are searched through their handler without being marked visited.
                if (value instanceof java.lang.reflect.Proxy) {
                    InvocationHandler handler = Proxy.getInvocationHandler(value);
                    collectJson(handler, minLength, keys, fieldBlacklist, result, maxDepth, currentDepth + 1);
                } else if (value instanceof WeakReference && ((WeakReference<?>) value).get() instanceof JSONObject) {
                    JSONObject json = (JSONObject) ((WeakReference<?>) value).get();
                    if (matchesJson(json, minLength, keys)) result.add(json);
                } else if (value instanceof Collection) {
                    // Collections, maps and arrays with more than 30 entries are marked visited
                    // and skipped whole: a 31-element list is ignored, while a 30-element one is
                    // walked.
                    if (((Collection<?>) value).size() > 30) {
                        fieldBlacklist.add(value);
                    } else {
                        for (Object o : (Collection<?>) value) {
                            if (o instanceof JSONObject) {
                                if (matchesJson((JSONObject) o, minLength, keys)) result.add((JSONObject) o);
                            } else {
                                if (o == null) continue;
                                // The container is marked visited before each non-JSON element is
                                // searched.
                                fieldBlacklist.add(value);
                                collectJson(o, minLength, keys, fieldBlacklist, result, maxDepth, currentDepth + 1);
                            }
                        }
                    }
                } else if (value instanceof Map) {
                    try {
                        if (((Map<?, ?>) value).size() > 30) {
                            fieldBlacklist.add(value);
                        } else {
                            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                                if (entry.getValue() == null) continue;
                                if (entry.getValue() instanceof JSONObject) {
                                    if (matchesJson((JSONObject) entry.getValue(), minLength, keys)) result.add((JSONObject) entry.getValue());
                                } else {
                                    fieldBlacklist.add(value);
                                    collectJson(entry.getValue(), minLength, keys, fieldBlacklist, result, maxDepth, currentDepth + 1);
                                }
                            }
                        }
                    } catch (ConcurrentModificationException exception) {
                        MibeFenLog.ignore(exception);
                        // Falls back to scanning the map object's own fields
                        fieldBlacklist.add(value);
                        collectJson(value, minLength, keys, fieldBlacklist, result, maxDepth, currentDepth + 1);
                    }
                } else if (value instanceof Object[]) {
                    if (((Object[]) value).length > 30) {
                        fieldBlacklist.add(value);
                    } else {
                        for (Object o : (Object[]) value) {
                            if (o instanceof JSONObject) {
                                if (matchesJson((JSONObject) o, minLength, keys)) result.add((JSONObject) o);
                            } else {
                                if (o == null) continue;
                                fieldBlacklist.add(value);
                                collectJson(o, minLength, keys, fieldBlacklist, result, maxDepth, currentDepth + 1);
                            }
                        }
                    }
                } else {
                    // Any other object is marked visited and then searched one level deeper.
                    fieldBlacklist.add(value);
                    collectJson(value, minLength, keys, fieldBlacklist, result, maxDepth, currentDepth + 1);
                }
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            } catch (OutOfMemoryError e) {
                MibeFenLog.ignore(e);
            }
        }
        return result;
    }
}
