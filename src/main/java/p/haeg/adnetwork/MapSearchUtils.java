/*
 * Searches an object graph by reflection for string values that contain a given text,
 * case-insensitively, and returns each match with the field path that led to it. The public entry
 * points check their input, then try a fast path through the shared static cache of field paths
 * stored per AdObjectType key. If that fails they start the recursive searchObject walk with a
 * fresh visited set, a path stack and a result set, and store the path of a usable match back into
 * the cache. searchObject pushes one CachedField per step into fields, collections, maps, arrays,
 * JSON objects, references and proxies, and pops it on the way back. findInstances separately
 * looks for a map whose keys contain a text.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class MapSearchUtils {
    /**
     * Shared by every lookup below that takes an AdObjectType key; it is built from whether the
     * app version changed and from the set of cacheable types, and is filled by cacheIfChanged
     * after successful searches.
     */
    public static final CachedFieldStore cache = new CachedFieldStore(
            AppContext.INSTANCE.isVersionChanged(),
            AdObjectType.cacheableTypes()
    );

    // Empty; calling it triggers the static initialization above.
    public static void init() {
    }

    /**
     * Uses the UNCACHEABLE key, so lookups from here are meant to stay out of the per-type cache;
     * minLength is the full length of searchValue, so shorter strings are skipped without a
     * compare.
     */
    public static ReflectionResult<String> findFirstOf(Object hostObject, String searchValue, Integer depth) {
        if (hostObject == null || TextUtils.isEmpty(searchValue)) return null;
        return findFirstInternal(AdObjectType.UNCACHEABLE, hostObject, searchValue, false, searchValue.length(), depth);
    }

    /**
     * A null hostObject is not checked here but still yields null, because findFirstInternal
     * rejects it.
     */
    public static ReflectionResult<String> findFirst(AdObjectType cacheKey, Object hostObject, String searchValue, Integer depth) {
        if (TextUtils.isEmpty(searchValue)) return null;
        return findFirstInternal(cacheKey, hostObject, searchValue, false, searchValue.length(), depth);
    }

    /**
     * Runs findFirstInternal off the calling thread and hands its result, null when nothing
     * matched, to callback.onResult; null minLength or depth fall back to the defaults in
     * findFirstInternal.
     */
    public static void findAsync(AdObjectType cacheKey, Object hostObject, String searchValue, Integer minLength, Integer depth, DialogCallback<ReflectionResult<String>> callback) {
        TaskExecutor.getInstance().executeBackgroundWithCallback(new SafeCallable<>(() ->
                findFirstInternal(cacheKey, hostObject, searchValue, false, minLength, depth)
        ), callback::onResult);
    }

    /**
     * Returns null on null host, empty text, no match or an IllegalAccessException from the walk;
     * otherwise returns the single match, and first tries the cached field path for cacheKey.
     */
    public static ReflectionResult<String> findFirstInternal(AdObjectType cacheKey, Object hostObject, String searchValue, boolean includeToString, Integer minLength, Integer depth) {
        if (hostObject == null || TextUtils.isEmpty(searchValue)) {
            return null;
        }
        // Fast path: when an earlier search stored a field path for this key, that path is
        // followed directly instead of walking the whole graph.
        if (cache.hasFields(cacheKey)) {
            AdResult2 result = ObjectFieldSearch.findMatchingObject(cacheKey, String.class, hostObject, cache, searchValue, false);
            if (result.isSuccess()) {
                // The path string is empty because no walk took place, and the last argument is
                // the number of cached fields for the key.
                return new ReflectionResult<>((String) result.getPayload(), "", result.getData(), cache.getFields(cacheKey).size());
            }
        }

        // The root is marked visited before the walk, so a field that points back to hostObject is
        // not searched again.
        BoundedCache<Object> hashSet = new BoundedCache<>(2000);
        hashSet.add(hostObject);
        try {
            ReflectionResult<String> result;

            // Defaults: minLength is the search text length, depth 50, maxFields 10, starting
            // depth 0 and at most one result, so the walk stops at the first hit. Example:
            // searching "abc" with null minLength skips every string shorter than 3 characters.
            Set<ReflectionResult<String>> collector = searchObject(
                    hostObject,
                    searchValue.toLowerCase(Locale.US),
                    includeToString,
                    hashSet,
                    new BoundedStack<>(),
                    new HashSet<>(),
                    "",
                    minLength != null ? minLength : searchValue.length(),
                    depth != null ? depth : 50,
                    10,
                    0,
                    1
            );

            if (!collector.isEmpty()) {
                // With maxResultCount 1 the set holds one element, so the first element is the
                // only match.
                result = collector.iterator().next();
                // Stores the match's field path so the next call with the same key can take the
                // fast path above.
                cache.cacheIfChanged(cacheKey, result.getCachedFields());
                return result;
            }
        } catch (IllegalAccessException ignored) {
        } finally {
            // Runs on every exit, including the returns above, so the visited set is emptied after
            // each search.
            hashSet.clear();
        }
        return null;
    }

    /**
     * Never returns null; an empty set means no match or invalid input. Up to 1000 results are
     * gathered, and the root is not put into the visited set before the walk.
     */
    public static Set<ReflectionResult<String>> findAll(AdObjectType cacheKey, Object hostObject, String searchValue, Integer minLength, Integer depth) {
        if (hostObject == null || TextUtils.isEmpty(searchValue)) {
            return new HashSet<>();
        }
        if (cache.hasFields(cacheKey)) {
            AdResult2 result = ObjectFieldSearch.findMatchingObject(cacheKey, String.class, hostObject, cache, searchValue, false);
            if (result.isSuccess()) {
                Set<ReflectionResult<String>> set = new HashSet<>();
                // A cache hit yields exactly one result, built the same way as in
                // findFirstInternal.
                set.add(new ReflectionResult<>((String) result.getPayload(), "", result.getData(), cache.getFields(cacheKey).size()));
                return set;
            }
        }
        BoundedCache<Object> hashSet = new BoundedCache<>(2000);
        try {
            Set<ReflectionResult<String>> searchResults = searchObject(
                    hostObject,
                    searchValue.toLowerCase(Locale.US),
                    false,
                    hashSet,
                    new BoundedStack<>(),
                    new HashSet<>(),
                    "",
                    minLength != null ? minLength : searchValue.length(),
                    depth != null ? depth : 50,
                    10,
                    0,
                    1000
            );

            if (!searchResults.isEmpty()) {
                if (searchResults.size() == 1) {
                    // Only a unique match is cached.
                    cache.cacheIfChanged(cacheKey, searchResults.iterator().next().getCachedFields());
                }
                return searchResults;
            }
        } catch (IllegalAccessException ignored) {
        } finally {
            hashSet.clear();
        }
        return new HashSet<>();
    }


    /**
     * Recursive depth-first walk over object's fields; collector is both filled and returned, so a
     * callee's returned set is the shared result set and its size is the total count so far. The
     * caller pushes the step that reached object onto path, and the early-exit paths below and the
     * final return pop it.
     */
    public static Set<ReflectionResult<String>> searchObject(Object object, String searchValueLower, boolean includeToString, BoundedCache<Object> visited, BoundedStack<CachedField> path, HashSet<ReflectionResult<String>> collector, String currentPath, int minLength, int searchDepth, int maxFields, int depth, int maxResultCount) throws IllegalAccessException {
        // Past the depth limit the object is removed from visited again, so a different route can
        // still reach and search it.
        if (depth > searchDepth) {
            visited.remove(object);
            path.pop();
            return collector;
        }

        // The check is strict, so this entry test alone lets the set reach maxResultCount; the
        // in-loop checks after each add use >= and stop there.
        if (collector.size() > maxResultCount) {
            path.pop();
            return collector;
        }

        if (object == null) {
            path.pop();
            return collector;
        }
        // Objects whose class belongs to either of the two listed package prefixes are not
        // searched inside.
        if (object.getClass().getPackage() != null) {
            String pkgNameLowercased = object.getClass().getPackage().getName();
            if (
                    pkgNameLowercased.startsWith("com.mibefen") ||
                            pkgNameLowercased.startsWith("p.haeg.w")
            ) {
                path.pop();
                return collector;
            }
        }

        // maxFields is 10 from every caller in this file; depth decides the third argument through
        // isPositive. A class with no readable fields ends the step here.
        Field[] fields = ReflectionUtils.getAllFields(object, false, ReflectionUtils.isPositive(depth), maxFields);
        if (fields.length < 1) {
            path.pop();
            return collector;
        }

        // Each field value goes through one branch in this order: proxy, collection, map, object
        // array, JSONObject, WeakReference, AtomicReference, other non-string object, and finally
        // String.
        for (Field field : fields) {
            Object value = ReflectionUtils.getFieldValue(object, field);
            if (value == null) {
                continue;
            }

            try {
                // Early bailout for unsupported types
                if (AdUtils.isUnsupportedClassPair(value.getClass(), String.class)) {
                    continue;
                }

                // Skip ignored or already visited objects
                if (
                        ReflectionUtils.isIgnored(value)
                                || visited.contains(value)
                ) {
                    continue;
                }

                // For a dynamic proxy the walk continues into its invocation handler, recorded as
                // a PROXY step.
                if (value instanceof Proxy) {
                    InvocationHandler proxyObject = Proxy.getInvocationHandler(value);
                    path.push(new CachedField(field, CachedFieldType.PROXY));
                    Set<ReflectionResult<String>> results = searchObject(
                            proxyObject, searchValueLower, includeToString,
                            visited, path, collector, currentPath + "." + field.getName(), minLength,
                            searchDepth, maxFields, depth + 1, maxResultCount
                    );
                    // Only stop when the limit is reached; otherwise move on to the next field.
                    if (results.size() >= maxResultCount) {
                        return results;
                    }
                    continue;
                } else if (value instanceof Collection) {
                    if (((Collection<?>) value).isEmpty()) {
                        continue;
                    }

                    // Skips the field when the step that led here was this same field taken as a
                    // collection.
                    if (!path.isEmpty() && path.lastElement().getType() == CachedFieldType.COLLECTION && path.lastElement().getField().equals(field)) {
                        continue;
                    }

                    // String items are matched directly after Locale.US lowercasing;
                    // searchValueLower was lowered by the caller. Example: item "Hello_ABC" lowers
                    // to "hello_abc", which contains "abc". Other non-null items are searched
                    // recursively.
                    for (Object item : (Collection<?>) value) {
                        if (item instanceof String) {
                            String strValue = (String) item;
                            if (strValue.length() < minLength) {
                                continue;
                            }
                            if (strValue.toLowerCase(Locale.US).contains(searchValueLower)) {
                                // The step is pushed only while the result is built, so the result
                                // sees the path ending in this collection field and the stack is
                                // restored right after.
                                path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                collector.add(new ReflectionResult<>(
                                        strValue,
                                        currentPath + "." + field.getName(),
                                        path,
                                        value,
                                        depth
                                ));
                                path.pop();
                                if (collector.size() >= maxResultCount) {
                                    return collector;
                                }
                            }
                        } else if (item != null) {
                            // The collection itself is marked visited, not the item, so the same
                            // collection is not entered again from another field.
                            visited.add(value);
                            path.push(new CachedField(field, CachedFieldType.COLLECTION));
                            Set<ReflectionResult<String>> results = searchObject(
                                    item, searchValueLower, includeToString,
                                    visited, path, collector, currentPath + "." + field.getName(), minLength,
                                    searchDepth, maxFields, depth + 1, maxResultCount
                            );
                            if (results.size() >= maxResultCount) {
                                return results;
                            }
                        }
                    }
                    continue;
                } else if (value instanceof Map) {

                    // Same guard as for collections: a map reached through this same field as a
                    // key or value step is not entered again.
                    if (!path.isEmpty() && (path.lastElement().getType() == CachedFieldType.MAP_KEY || path.lastElement().getType() == CachedFieldType.MAP_VALUE) && path.lastElement().getField().equals(field)) {
                        continue;
                    }

                    try {
                        // For each entry the key is checked first: a String key is matched, any
                        // other non-null key is searched recursively. Then a String value is
                        // matched, and any other value is matched by its toString or searched
                        // recursively when that does not match.
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getKey() instanceof String) {
                                String keyStr = (String) entry.getKey();
                                if (keyStr.length() >= minLength
                                        && keyStr.toLowerCase(Locale.US).contains(searchValueLower)) {
                                    path.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                    collector.add(new ReflectionResult<>(
                                            keyStr,
                                            currentPath + "." + field.getName(),
                                            path,
                                            value,
                                            depth
                                    ));
                                    path.pop();
                                    if (collector.size() >= maxResultCount) {
                                        return collector;
                                    }
                                }
                            } else {
                                // Null keys are skipped, and the value of that entry is skipped
                                // with them.
                                if (entry.getKey() == null) {
                                    continue;
                                }
                                visited.add(value);
                                path.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                Set<ReflectionResult<String>> results = searchObject(
                                        entry.getKey(), searchValueLower, includeToString,
                                        visited, path, collector, currentPath + "." + field.getName(), minLength,
                                        searchDepth, maxFields, depth + 1, maxResultCount
                                );
                                if (results.size() >= maxResultCount) {
                                    return results;
                                }
                            }
                            if (entry.getValue() == null) {
                                continue;
                            }
                            if (entry.getValue() instanceof String) {
                                String valStr = (String) entry.getValue();
                                if (valStr.length() < minLength) {
                                    continue;
                                }
                                if (valStr.toLowerCase(Locale.US).contains(searchValueLower)) {
                                    path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                    collector.add(new ReflectionResult<>(
                                            valStr,
                                            currentPath + "." + field.getName(),
                                            path,
                                            value,
                                            depth
                                    ));
                                    path.pop();
                                    if (collector.size() >= maxResultCount) {
                                        return collector;
                                    }
                                }
                            } else {
                                // A non-string value first gets a text match on its toString; the
                                // walk goes into the value only when that text does not match.
                                String valStr = entry.getValue().toString();
                                if (valStr.length() >= minLength
                                        && valStr.toLowerCase(Locale.US).contains(searchValueLower)) {
                                    path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                    collector.add(new ReflectionResult<>(
                                            valStr,
                                            currentPath + "." + field.getName(),
                                            path,
                                            value,
                                            depth
                                    ));
                                    path.pop();
                                    if (collector.size() >= maxResultCount) {
                                        return collector;
                                    }
                                } else {
                                    visited.add(value);
                                    path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                    Set<ReflectionResult<String>> results = searchObject(
                                            entry.getValue(), searchValueLower, includeToString,
                                            visited, path, collector, currentPath + "." + field.getName(), minLength,
                                            searchDepth, maxFields, depth + 1, maxResultCount
                                    );
                                    if (results.size() >= maxResultCount) {
                                        return results;
                                    }
                                }
                            }
                        }
                        // A fully iterated map skips the array and object branches below.
                        continue;
                    } catch (ConcurrentModificationException e) {
                        MibeFenLog.ignore(e);
                        // The map is then searched as a regular object below.
                    }
                }

                // An empty array, or one reached again through the same array field, is skipped;
                // strings are matched and other items are walked as for collections.
                if (value instanceof Object[]) {
                    if (((Object[]) value).length < 1) {
                        continue;
                    }

                    if (!path.isEmpty() && path.lastElement().getType() == CachedFieldType.OBJECT_ARRAY && path.lastElement().getField().equals(field)) {
                        continue;
                    }

                    for (Object item : (Object[]) value) {
                        if (item instanceof String) {
                            String strValue = (String) item;
                            if (strValue.length() < minLength) {
                                continue;
                            }
                            if (strValue.toLowerCase(Locale.US).contains(searchValueLower)) {
                                path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                collector.add(new ReflectionResult<>(
                                        strValue,
                                        currentPath + "." + field.getName(),
                                        path,
                                        value,
                                        depth
                                ));
                                path.pop();
                                if (collector.size() >= maxResultCount) {
                                    return collector;
                                }
                            }
                        } else if (item != null) {
                            visited.add(value);
                            path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                            Set<ReflectionResult<String>> results = searchObject(
                                    item, searchValueLower, includeToString,
                                    visited, path, collector, currentPath + "." + field.getName(), minLength,
                                    searchDepth, maxFields, depth + 1, maxResultCount
                            );
                            if (results.size() >= maxResultCount) {
                                return results;
                            }
                        }

                    }

                } else if (value instanceof JSONObject) {
                    // Every string that JsonUtils extracts from the JSON object is matched; the
                    // result records the owning object rather than the JSON value.
                    for (String extracted : JsonUtils.extractStrings((JSONObject) value)) {
                        if (extracted.length() < minLength) {
                            continue;
                        }
                        if (extracted.toLowerCase(Locale.US).contains(searchValueLower)) {
                            path.push(new CachedField(field, CachedFieldType.REGULAR));
                            collector.add(new ReflectionResult<>(
                                    extracted,
                                    currentPath + "." + field.getName(),
                                    path,
                                    object,
                                    depth
                            ));
                            path.pop();
                            if (collector.size() >= maxResultCount) {
                                return collector;
                            }
                        }
                    }
                } else if (value instanceof WeakReference) {
                    // A referent that is a String is matched directly; a short or non-matching one
                    // ends this field without recursion.
                    if (((WeakReference<?>) value).get() instanceof String) {
                        String strValue = (String) ((WeakReference<?>) value).get();
                        if (strValue.length() < minLength) {
                            continue;
                        }
                        if (!strValue.toLowerCase(Locale.US).contains(searchValueLower)) {
                            continue;
                        }
                        path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                        collector.add(new ReflectionResult<>(
                                strValue,
                                currentPath + "." + field.getName(),
                                path,
                                object,
                                depth
                        ));
                        path.pop();
                        if (collector.size() >= maxResultCount) {
                            return collector;
                        }
                    }
                    // The walk goes into the referent only when it stays below the depth limit; a
                    // cleared referent is null and ends at the null check of the next call.
                    if (depth + 1 < searchDepth) {
                        path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                        Set<ReflectionResult<String>> results = searchObject(
                                ((WeakReference<?>) value).get(), searchValueLower, includeToString,
                                visited, path, collector, currentPath + "." + field.getName(), minLength,
                                searchDepth, maxFields, depth + 1, maxResultCount
                        );
                        if (results.size() >= maxResultCount) {
                            return results;
                        }
                    }
                } else if (value instanceof AtomicReference) {
                    // Same handling as WeakReference, recorded as an ATOMICREFERENCE step.
                    if (((AtomicReference<?>) value).get() instanceof String) {
                        String strValue = (String) ((AtomicReference<?>) value).get();
                        if (strValue.length() < minLength) {
                            continue;
                        }
                        if (!strValue.toLowerCase(Locale.US).contains(searchValueLower)) {
                            continue;
                        }
                        path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                        collector.add(new ReflectionResult<>(
                                strValue,
                                currentPath + "." + field.getName(),
                                path,
                                object,
                                depth
                        ));
                        path.pop();
                        if (collector.size() >= maxResultCount) {
                            return collector;
                        }
                    }
                    if (depth + 1 < searchDepth) {
                        path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                        Set<ReflectionResult<String>> results = searchObject(
                                ((AtomicReference<?>) value).get(), searchValueLower, includeToString,
                                visited, path, collector, currentPath + "." + field.getName(), minLength,
                                searchDepth, maxFields, depth + 1, maxResultCount
                        );
                        if (results.size() >= maxResultCount) {
                            return results;
                        }
                    }
                } else if (!(value instanceof String)) {
                    // Only when includeToString is set, which every call in this file passes as
                    // false, is the object's toString matched against the lowered search text
                    // before the walk goes into the object.
                    if (includeToString && value.toString().contains(searchValueLower)) {
                        path.push(new CachedField(field, CachedFieldType.REGULAR));
                        collector.add(new ReflectionResult<>(
                                value.toString(),
                                currentPath + "." + field.getName(),
                                path,
                                object,
                                depth
                        ));
                        path.pop();
                        if (collector.size() >= maxResultCount) {
                            return collector;
                        }
                    }
                    // Marked visited before the descent, so a cycle leading back to this value is
                    // cut off.
                    visited.add(value);
                    path.push(new CachedField(field, CachedFieldType.REGULAR));
                    Set<ReflectionResult<String>> results = searchObject(
                            value, searchValueLower, includeToString,
                            visited, path, collector, currentPath + "." + field.getName(), minLength,
                            searchDepth, maxFields, depth + 1, maxResultCount
                    );
                    if (results.size() >= maxResultCount) {
                        return results;
                    }
                } else {
                    // A plain String field: too-short values are skipped, matches are recorded
                    // with the owning object as the result's data.
                    String strValue = (String) value;
                    if (strValue.length() < minLength) {
                        continue;
                    }
                    if (strValue.toLowerCase(Locale.US).contains(searchValueLower)) {
                        path.push(new CachedField(field, CachedFieldType.REGULAR));
                        collector.add(new ReflectionResult<>(
                                strValue,
                                currentPath + "." + field.getName(),
                                path,
                                object,
                                depth
                        ));
                        path.pop();
                        if (collector.size() >= maxResultCount) {
                            return collector;
                        }
                    }
                }
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            } catch (OutOfMemoryError error) {
                MibeFenLog.ignore(error);
            }
        }
        // Pops the step the caller pushed for this object.
        path.pop();
        return collector;
    }

    /**
     * Walks the graph with no cache lookup or storage, a minLength equal to the search text
     * length, at most 1000 results and a depth limit of 50 when maxDepth is null; returns an empty
     * set on bad input or access failure.
     */
    public static Set<ReflectionResult<String>> findAllInObject(Object object, String searchValue,
                                                            Integer maxDepth) {
        if (object == null || TextUtils.isEmpty(searchValue)) {
            return new HashSet<>();
        }
        BoundedCache<Object> hashSet = new BoundedCache<>(2000);
        try {
            return searchObject(
                    object,
                    searchValue.toLowerCase(Locale.US),
                    false,
                    hashSet,
                    new BoundedStack<>(),
                    new HashSet<>(),
                    "",
                    searchValue.length(),
                    maxDepth != null ? maxDepth : 50,
                    10,
                    0,
                    1000
            );
        } catch (IllegalAccessException ignored) {
        } finally {
            hashSet.clear();
        }
        return new HashSet<>();
    }

    /**
     * getField finds only public fields, including inherited ones; a missing field, a non-String
     * value or another failure is logged and gives null. A non-static field also fails, since no
     * instance is passed.
     */
    public static String readStaticString(Class<?> clazz, String key) {
        try {
            Field staticField = clazz.getField(key);
            staticField.setAccessible(true);
            return (String) staticField.get(null);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return null;
    }

    /**
     * The first map, the source itself or one reachable from it within depth, that holds a key
     * containing the given text; null when there is none.
     */
    public static ReflectionResult<Map<?, ?>> findInstances(Object sourceObj, String contains, int depth) {
        if (sourceObj == null || TextUtils.isEmpty(contains)) return null;
        // Candidates sit in a HashSet, so "first" follows that set's iteration order, and a source
        // that is itself among the collected maps is checked once.
        Set<Object> candidates = new HashSet<>();
        candidates.add(sourceObj);
        candidates.addAll(ReflectionSearch.collectInstances(Map.class, sourceObj, depth));
        for (Object candidate : candidates) {
            if (!(candidate instanceof Map)) continue;
            for (Object key : ((Map<?, ?>) candidate).keySet()) {
                // Keys are compared through toString with a case-sensitive contains, unlike the
                // lowercased matching in searchObject.
                if (key != null && key.toString().contains(contains)) {
                    // The result carries the matching map, an empty path, the source object and
                    // the depth that was given.
                    return new ReflectionResult<>((Map<?, ?>) candidate, "", sourceObj, depth);
                }
            }
        }
        return null;
    }
}
