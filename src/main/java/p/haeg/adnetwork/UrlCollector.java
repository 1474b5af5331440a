/*
 * Scans an ad object's fields by reflection and gathers the URL strings it reaches. It runs either
 * synchronously or as a background task whose result goes to a callback. collectUrls sets up a
 * 2000-entry cache of visited objects and calls collectUrlsRecursive. That method reads each field
 * and handles it by kind. URIs and valid URL strings are added directly, and other strings are
 * searched for embedded URLs. Proxies, collections, maps, string arrays, JSON objects, image and
 * video views and weak string references get their own handling. Anything else is recursed into
 * one level deeper. Depth is capped by the caller's limit, and containers over 30 entries are
 * skipped. An exception on one field skips only that field.
 */
package p.haeg.adnetwork;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UrlCollector {

    public static void collectUrlsAsync(
            Object adObject, Integer recursiveLimit, DialogCallback<Set<String>> callback) {
        // Runs collectUrls inside a SafeCallable on the TaskExecutor and passes the resulting set
        // to callback.
        SafeCallable<Set<String>> safeCallable = new SafeCallable<>(() -> collectUrls(adObject, recursiveLimit));
        TaskExecutor.getInstance().executeBackgroundWithCallback(safeCallable, callback);
    }

    public static Set<String> collectUrls(Object adObject, Integer recursiveLimit) {
        // A null root gives a new empty set, never null.
        if (adObject == null) {
            return new HashSet<>();
        }
        // Marks containers and objects already visited in this scan so they are not walked again;
        // it holds up to 2000 entries.
        BoundedCache<Object> cache = new BoundedCache<>(2000);
        try {
            // recursiveLimit is unboxed here, so a null limit throws NullPointerException inside
            // the try and the result is an empty set.
            return collectUrlsRecursive(adObject, cache, new HashSet<>(), 0, recursiveLimit);
        } catch (Exception ignored) {
            return new HashSet<>();
        } finally {
            // Cleared in finally so the cached references do not outlive the scan, whether it
            // succeeds or fails.
            cache.clear();
        }
    }

    public static Set<String> collectUrlsRecursive(Object adObject, BoundedCache<Object> cache, HashSet<String> collectedUrls, int currentRecursiveLimit, int maxRecursive) {
        // Depth starts at 0 and the walk stops once it exceeds maxRecursive. A limit of 2 scans
        // depths 0, 1 and 2, which is three levels of objects.
        if (currentRecursiveLimit > maxRecursive) {
            return collectedUrls;
        }
        // The third argument depends on whether the depth is positive, so the root may be read
        // with different field options than nested objects.
        Field[] fields = ReflectionUtils.getAllFields(adObject, false, ReflectionUtils.isPositive(currentRecursiveLimit));
        if (fields.length < 1) {
            return collectedUrls;
        }
        for (Field field : fields) {
            try {
                Object value = ReflectionUtils.getFieldValue(adObject, field);
                if (value == null) {
                    continue;
                }
                // URI values are recorded without a validity check and are not walked further.
                if (value instanceof URI) {
                    collectedUrls.add(value.toString());
                    continue;
                }

                Class<?> valueClass = value.getClass();

                // Values are skipped before any caching when AdUtils flags their class against
                // String, or when ReflectionUtils marks them as ignored.
                if (AdUtils.isUnsupportedClassPair(valueClass, String.class)) {
                    continue;
                }

                if (ReflectionUtils.isIgnored(value)) {
                    continue;
                }

                // Anything already cached is skipped. A string that is a valid URL is added and
                // not cached. Any other string has its embedded URLs extracted, then falls through
                // the type checks to the final branch, which caches it and walks its own fields.
                if (cache.contains(value)) {
                    continue;
                } else if (value instanceof String) {
                    if (URLUtil.isValidUrl((String) value)) {
                        collectedUrls.add((String) value);
                        continue;
                    } else {
                        Set<String> extractedUrls = AdUtils.extractUrls((String) value);
                        collectedUrls.addAll(extractedUrls);
                    }
                }
                // For a dynamic proxy, only its invocation handler is scanned, one level deeper;
                // the proxy itself is not cached.
                if (value instanceof Proxy) {
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(value);
                    collectUrlsRecursive(invocationHandler, cache, collectedUrls, currentRecursiveLimit + 1, maxRecursive);
                } else if (value instanceof Collection) {
                    // A collection over 30 elements is cached and skipped unread. For example, a
                    // list of 31 URLs contributes nothing, and a later encounter stops at the
                    // cache check.
                    if (((Collection<?>) value).size() > 30) {
                        cache.add(value);
                        continue;
                    }
                    for (Object collectionItem : ((Collection<?>) value)) {
                        if (collectionItem == null) {
                            continue;
                        }
                        // The collection is cached inside the loop on its first non-null element,
                        // so a collection holding only nulls is never cached.
                        cache.add(value);
                        collectItemUrls(collectionItem, cache, collectedUrls, currentRecursiveLimit + 1, maxRecursive);
                    }
                } else if (value instanceof Map) {
                    // Iterating a map that another thread changes can throw
                    // ConcurrentModificationException, which is handled below.
                    try {
                        if (((Map<?, ?>) value).size() > 30) {
                            cache.add(value);
                            continue;
                        }
                        Set<? extends Map.Entry<?, ?>> entrySet = ((Map<?, ?>) value).entrySet();
                        for (Map.Entry<?, ?> entry : entrySet) {
                            // Entries with a null key or value are skipped whole. For the rest,
                            // both key and value are scanned one level deeper.
                            if (entry.getKey() == null || entry.getValue() == null) {
                                continue;
                            }
                            cache.add(value);
                            collectItemUrls(entry.getKey(), cache, collectedUrls, currentRecursiveLimit + 1, maxRecursive);
                            collectItemUrls(entry.getValue(), cache, collectedUrls, currentRecursiveLimit + 1, maxRecursive);
                        }
                    } catch (ConcurrentModificationException ignored) {
                        MibeFenLog.ignore(ignored);
                        // Falls back to scanning the map's own fields
                        cache.add(value);
                        collectUrlsRecursive(value, cache, collectedUrls, currentRecursiveLimit + 1, maxRecursive);
                    }
                } else if (value instanceof String[]) {
                    // String arrays are read in place, without recursion. Null or empty elements
                    // are skipped, and the array is cached only when it has more than 30 elements.
                    if (((String[]) (value)).length > 30) {
                        cache.add(value);
                        continue;
                    }
                    for (String stringElement : (String[]) value) {
                        if (URLUtil.isValidUrl(stringElement)) {
                            collectedUrls.add(stringElement);
                        } else {
                            if (!TextUtils.isEmpty(stringElement)) {
                                Set<String> extractedUrls = AdUtils.extractUrls(stringElement);
                                collectedUrls.addAll(extractedUrls);
                            }
                        }
                    }
                } else if (value instanceof JSONObject) {
                    // Each string JsonUtils pulls from the JSON object is checked the same way as
                    // a field string.
                    Collection<String> extractedJsonStrings = JsonUtils.extractStrings((JSONObject) value);
                    for (String urlString : extractedJsonStrings) {
                        if (URLUtil.isValidUrl(urlString)) {
                            collectedUrls.add(urlString);
                        } else {
                            Set<String> extractedUrls = AdUtils.extractUrls(urlString);
                            collectedUrls.addAll(extractedUrls);
                        }
                    }
                } else if (value instanceof ImageView) {
                    // Image and video views are read only through their mUri field and not walked
                    // further.
                    Uri url = getImageViewUri((ImageView) value);
                    if (url != null) {
                        collectedUrls.add(url.toString());
                    }
                } else if (value instanceof VideoView) {
                    Uri url = getVideoViewUri((VideoView) value);
                    if (url != null) {
                        collectedUrls.add(url.toString());
                    }
                } else if (value instanceof WeakReference && ((WeakReference<?>) value).get() instanceof String) {
                    Object url = ((WeakReference<?>) value).get();
                    if (URLUtil.isValidUrl((String) url)) {
                        collectedUrls.add((String) url);
                    } else {
                        Set<String> extractedUrls = AdUtils.extractUrls((String) url);
                        collectedUrls.addAll(extractedUrls);
                    }
                } else {
                    // Cached before recursing, so a cycle leading back to this object stops at the
                    // cache check.
                    cache.add(value);
                    collectUrlsRecursive(value, cache, collectedUrls, currentRecursiveLimit + 1, maxRecursive);
                }
            } catch (Exception ignored) {
            }
        }
        return collectedUrls;
    }


    /**
     * Handles container elements. Strings are taken as URLs or searched for them, and anything
     * else is scanned as an object at the depth given, which callers have already raised by one.
     */
    private static void collectItemUrls(Object item, BoundedCache<Object> cache, HashSet<String> collectedUrls, int currentRecursiveLimit, int maxRecursive) {
        if (item instanceof String) {
            if (URLUtil.isValidUrl((String) item)) {
                collectedUrls.add((String) item);
            } else {
                collectedUrls.addAll(AdUtils.extractUrls((String) item));
            }
        } else {
            collectUrlsRecursive(item, cache, collectedUrls, currentRecursiveLimit, maxRecursive);
        }
    }

    /**
     * Finds VideoView's mUri field in the class hierarchy and reads it. Exceptions other than
     * IllegalAccessException propagate; from collectUrlsRecursive, they are caught per field and
     * that field is skipped.
     */
    public static Uri getVideoViewUri(VideoView videoView) {
        Field field = ReflectionUtils.findFieldInHierarchy(VideoView.class, "mUri");
        field.setAccessible(true);
        try {
            return (Uri) field.get(videoView);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Same lookup as getVideoViewUri, applied to ImageView's mUri field, with the same handling of
     * exceptions.
     */
    public static Uri getImageViewUri(ImageView imageView) {
        Field field = ReflectionUtils.findFieldInHierarchy(ImageView.class, "mUri");
        field.setAccessible(true);
        try {
            return (Uri) field.get(imageView);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

}
