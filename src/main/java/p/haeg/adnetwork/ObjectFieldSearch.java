/*
 * Follows a cached chain of fields from an ad object to a value of a wanted class, and for String
 * values with a search text, to one containing it. findMatchingObject takes the chain for an
 * AdObjectType from CachedFieldStore and hands it to searchFields, which scans each object's
 * reflected fields and stores every matched Field in its CachedField. Once hasFullyLoadedField
 * sees all of them stored, it uses searchFieldsRecursive, which reads those Fields directly.
 * Container steps fork the walk: the rest of the chain is searched inside each element and the
 * first success wins.
 */
package p.haeg.adnetwork;

import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ObjectFieldSearch {
    /**
     * A missing or empty chain, or an exception reaching this method, yields a failed AdResult2
     * holding adObject; such exceptions are also reported through CrashReporter.
     */
    public static AdResult2 findMatchingObject(AdObjectType adObjectType, Class<?> matchingClass, Object adObject, CachedFieldStore cachedFieldStore, String findByString, boolean shouldMatchByFullName) {
        try {
            // Each AdObjectType has its own stored chain, and the stack order is the order in
            // which fields are followed from adObject.
            BoundedStack<CachedField> fieldStack = cachedFieldStore.getFields(adObjectType);
            if (fieldStack != null && !fieldStack.isEmpty()) {
                // Lowercased once here because both walkers compare it against a lowercased copy
                // of the found String; null or empty passes through unchanged.
                String findString = !TextUtils.isEmpty(findByString) ? findByString.toLowerCase(Locale.US) : findByString;
                // If every cached field already holds a resolved Field, the path is followed
                // directly. Otherwise each step is rediscovered by scanning the object's fields,
                // which also stores the resolved fields.
                if (hasFullyLoadedField(fieldStack)) {
                    return searchFieldsRecursive(adObjectType, matchingClass, adObject, findString, fieldStack, false);
                } else {
                    return searchFields(adObjectType, matchingClass, adObject, cachedFieldStore, fieldStack, findString, shouldMatchByFullName);
                }
            } else {
                return new AdResult2(false, adObjectType, adObject);
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            // Only this entry point reports to CrashReporter; the two walkers swallow their own
            // errors silently.
            CrashReporter.INSTANCE.reportException(e,"saved_exception", ErrorReason.SDK_EXCEPTION,"exception",null);
            return new AdResult2(false, adObjectType, adObject);
        }
    }

    // Walks the cached field path by matching each cached field against the object's reflected fields.
    public static AdResult2 searchFields(AdObjectType adObjectType, Class<?> matchingClass, Object adObject, CachedFieldStore
            cachedFieldStore, BoundedStack<CachedField> fieldStack, String findByString, boolean shouldMatchByFullName) {
        // Kept so failures report the starting object rather than wherever the walk stopped,
        // except in the MessageQueue case, which returns the current object.
        Object originalObject = adObject;
        try {
            // Each pass consumes one path entry: the current object's fields are scanned for the
            // one the entry describes, and for a plain field adObject moves to its value.
            for (int i = 0; i < fieldStack.size(); i++) {
                CachedField cachedField = fieldStack.get(i);
                // fieldLoop is labelled so a matched step can stop scanning the remaining fields
                // and go on to the next path entry.
                fieldLoop:
                for (Field field : ReflectionUtils.getAllFields(adObject, shouldMatchByFullName, false)) {
                    if (!TextUtils.isEmpty(field.getName()) && cachedField.isSameField(field)) {
                        // Storing the matched Field in the entry is what hasFullyLoadedField later
                        // checks for.
                        cachedField.setField(field);
                        // Filled only by container steps with the entries after this one, which
                        // are then searched inside each element.
                        BoundedStack<CachedField> subCacheFields = new BoundedStack<>();
                        switch (cachedField.getType()) {
                            case REGULAR -> {
                                // Fields of a MessageQueue are not read; the walk fails here with
                                // the queue itself as the result object.
                                if (adObject instanceof MessageQueue) {
                                    return new AdResult2(false, adObjectType, adObject);
                                }
                                adObject = ReflectionUtils.getFieldValue(adObject, field);
                                // adObject now holds the field's value, and the next path entry is
                                // matched against its fields.
                                break fieldLoop;
                            }
                            case COLLECTION -> {
                                // The cast assumes the matched field holds a Collection; a
                                // ClassCastException ends in the catch below with a failure.
                                Collection<?> collection = (Collection<?>) ReflectionUtils.getFieldValue(adObject, field);
                                if (collection == null) {
                                    adObject = null;
                                    // A plain break leaves only the switch, not fieldLoop, so the
                                    // field scan continues with adObject null.
                                    break;
                                }
                                // Worked example: for the path [a REGULAR, b COLLECTION, c
                                // REGULAR] at i = 1, the sub-path is [c], and each element of b is
                                // searched for a field matching c.
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                for (Object item : collection) {
                                    AdResult2 result = searchFields(adObjectType, matchingClass, item, cachedFieldStore, subCacheFields, findByString, shouldMatchByFullName);
                                    if (result.isSuccess()) {
                                        // On the first element that succeeds, the collection is
                                        // attached as data and returned; later elements are not
                                        // searched.
                                        result.setData(collection);
                                        return result;
                                    }
                                }
                                break fieldLoop;
                            }
                            case CHILD_VIEW -> {
                                ViewGroup viewGroup = (ViewGroup) ReflectionUtils.getFieldValue(adObject, field);
                                if (viewGroup == null) {
                                    adObject = null;
                                    break;
                                }
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                // Children are visited in index order and null children are
                                // skipped; the first child whose sub-search succeeds wins, with
                                // the ViewGroup as data.
                                for (int j = 0; j < viewGroup.getChildCount(); j++) {
                                    View childView = viewGroup.getChildAt(j);
                                    if (childView != null) {
                                        AdResult2 result = searchFields(adObjectType, matchingClass, childView, cachedFieldStore, subCacheFields, findByString, shouldMatchByFullName);
                                        if (result.isSuccess()) {
                                            result.setData(viewGroup);
                                            return result;
                                        }
                                    }
                                }
                                break fieldLoop;
                            }
                            case OBJECT_ARRAY -> {
                                Object[] array = (Object[]) ReflectionUtils.getFieldValue(adObject, field);
                                if (array == null) {
                                    adObject = null;
                                    break;
                                }
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                // Null elements are not skipped here, unlike null child views.
                                for (Object item : array) {
                                    AdResult2 adResult = searchFields(adObjectType, matchingClass, item, cachedFieldStore, subCacheFields, findByString, shouldMatchByFullName);
                                    if (adResult.isSuccess()) {
                                        adResult.setData(array);
                                        return adResult;
                                    }
                                }
                                break fieldLoop;
                            }
                            case MAP_KEY -> {
                                Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(adObject, field);
                                if (map == null) {
                                    adObject = null;
                                    break;
                                }
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                // Only the keys are searched here; values are handled by
                                // MAP_VALUE.
                                for (Object key : map.entrySet()) {
                                    AdResult2 result = searchFields(adObjectType, matchingClass, ((Map.Entry<?, ?>) key).getKey(), cachedFieldStore, subCacheFields,
                                            findByString, shouldMatchByFullName);
                                    if (result.isSuccess()) {
                                        result.setData(map);
                                        return result;
                                    }
                                }
                                break fieldLoop;
                            }
                            case MAP_VALUE -> {
                                Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(adObject, field);
                                if (map == null) {
                                    adObject = null;
                                    break;
                                }
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                // Entries are iterated but only each value is passed on.
                                for (Object key : map.entrySet()) {
                                    AdResult2 result = searchFields(adObjectType, matchingClass, ((Map.Entry<?, ?>) key).getValue(), cachedFieldStore, subCacheFields,
                                            findByString, shouldMatchByFullName);
                                    if (result.isSuccess()) {
                                        result.setData(map);
                                        return result;
                                    }
                                }
                                break fieldLoop;
                            }
                            case PROXY -> {
                                Proxy proxy = (Proxy) ReflectionUtils.getFieldValue(adObject, field);
                                if (proxy == null) {
                                    adObject = null;
                                    break;
                                }
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                // The walk continues inside the proxy's invocation handler rather
                                // than the proxy object.
                                AdResult2 result = searchFields(adObjectType, matchingClass, Proxy.getInvocationHandler(proxy), cachedFieldStore, subCacheFields, findByString,
                                        shouldMatchByFullName);
                                if (result.isSuccess()) {
                                    // Unlike the container cases, data is the object holding the
                                    // proxy field, not the proxy.
                                    result.setData(adObject);
                                    return result;
                                }
                                break fieldLoop;
                            }
                            case WEAKREFERENCE -> {
                                WeakReference<?> weakReference = (WeakReference<?>) ReflectionUtils.getFieldValue(adObject, field);
                                // A cleared reference counts the same as a null field.
                                if (weakReference == null || weakReference.get() == null) {
                                    adObject = null;
                                    break;
                                }
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                AdResult2 result = searchFields(adObjectType, matchingClass, weakReference.get(), cachedFieldStore, subCacheFields, findByString,
                                        shouldMatchByFullName);
                                if (result.isSuccess()) {
                                    result.setData(adObject);
                                    return result;
                                }
                                break fieldLoop;
                            }
                            case ATOMICREFERENCE -> {
                                AtomicReference<?> atomicReference = (AtomicReference<?>) ReflectionUtils.getFieldValue(adObject, field);
                                // An empty AtomicReference is treated like a null field.
                                if (atomicReference == null || atomicReference.get() == null) {
                                    adObject = null;
                                    break;
                                }
                                subCacheFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                                AdResult2 result = searchFields(adObjectType, matchingClass, atomicReference.get(), cachedFieldStore, subCacheFields, findByString,
                                        shouldMatchByFullName);
                                if (result.isSuccess()) {
                                    result.setData(adObject);
                                    return result;
                                }
                                break fieldLoop;
                            }
                            default -> {
                                // Types with no case here stop the scan without changing adObject.
                                break fieldLoop;
                            }
                        }
                    }
                }
            }
            // isInstance is false for null, so a path that ended on a null value fails here.
            if (matchingClass.isInstance(adObject)) {
                // With a search text, which is expected in lowercase as findMatchingObject
                // supplies it, a String matches only if its lowercased form contains it; e.g.
                // "Hello World" matches "world" but not "moon".
                if (findByString != null && adObject instanceof String) {
                    if (((String) adObject).toLowerCase(Locale.US).contains(findByString)) {
                        return new AdResult2(true, adObjectType, adObject);
                    }
                    // A String without the text fails, reporting the starting object.
                    return new AdResult2(false, adObjectType, originalObject);
                }
                // Non-String values, or any value when no search text is given, match on class
                // alone.
                return new AdResult2(true, adObjectType, adObject);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
        return new AdResult2(false, adObjectType, originalObject);
    }

    // Follows an already resolved field path directly, without scanning the object's fields.
    public static AdResult2 searchFieldsRecursive(AdObjectType adObjectType, Class<?> matchingClass, Object adObject, String findByString, BoundedStack<CachedField> fieldStack, boolean shouldMatchByFullName) {
        Object originalObject = adObject;
        try {
            for (int i = 0; i < fieldStack.size(); i++) {
                // A null from a previous step ends the path early, and the null then fails the
                // final isInstance check.
                if (adObject == null) {
                    break;
                }
                // Relies on every entry holding a resolved Field. This is guaranteed through
                // hasFullyLoadedField.
                Field currentField = fieldStack.get(i).getField();
                // Each step reads the stored Field and type directly, so no per-object field scan
                // happens.
                CachedFieldType type = fieldStack.get(i).getType();
                BoundedStack<CachedField> subFields = new BoundedStack<>();
                // This arrow switch has no default, so a type without a case leaves adObject
                // unchanged for the next entry.
                switch (type) {
                    case REGULAR -> {
                        if (adObject instanceof MessageQueue) {
                            return new AdResult2(false, adObjectType, adObject);
                        }
                        // Unlike searchFields, no label is needed: once the arrow case ends, the
                        // for loop takes the next entry.
                        adObject = ReflectionUtils.getFieldValue(adObject, currentField);
                    }
                    case COLLECTION -> {
                        Collection<?> collection = (Collection<?>) ReflectionUtils.getFieldValue(adObject, currentField);
                        if (collection == null) {
                            adObject = null;
                            // Here break exits only the switch; with adObject null, the check at
                            // the top of the loop then ends the walk.
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        // Each element is walked along the remaining entries; the first success is
                        // returned with the collection as data.
                        for (Object item : collection) {
                            AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, item, findByString, subFields, true);
                            if (result.isSuccess()) {
                                result.setData(collection);
                                return result;
                            }
                        }
                    }
                    case CHILD_VIEW -> {
                        ViewGroup viewGroup = (ViewGroup) ReflectionUtils.getFieldValue(adObject, currentField);
                        if (viewGroup == null) {
                            adObject = null;
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        // Null children are skipped; the others are tried in index order.
                        for (int j = 0; j < viewGroup.getChildCount(); j++) {
                            View childView = viewGroup.getChildAt(j);
                            if (childView != null) {
                                AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, childView, findByString, subFields, true);
                                if (result.isSuccess()) {
                                    result.setData(viewGroup);
                                    return result;
                                }
                            }
                        }
                    }
                    case OBJECT_ARRAY -> {
                        // The cast assumes Object[]; a primitive array throws and ends in the
                        // catch with a failure.
                        Object[] array = (Object[]) ReflectionUtils.getFieldValue(adObject, currentField);
                        if (array == null) {
                            adObject = null;
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        for (Object item : array) {
                            AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, item, findByString, subFields, true);
                            if (result.isSuccess()) {
                                result.setData(array);
                                return result;
                            }
                        }
                    }
                    case MAP_KEY -> {
                        Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(adObject, currentField);
                        if (map == null) {
                            adObject = null;
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        // Entries are visited in the map's own iteration order, so when several
                        // keys match, the first one iterated wins.
                        for (Object key : map.entrySet()) {
                            AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, ((Map.Entry<?, ?>) key).getKey(), findByString, subFields,
                                    true);
                            if (result.isSuccess()) {
                                result.setData(map);
                                return result;
                            }
                        }
                    }
                    case MAP_VALUE -> {
                        Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(adObject, currentField);
                        if (map == null) {
                            adObject = null;
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        for (Object key : map.entrySet()) {
                            AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, ((Map.Entry<?, ?>) key).getValue(), findByString, subFields,
                                    true);
                            if (result.isSuccess()) {
                                result.setData(map);
                                return result;
                            }
                        }
                    }
                    case PROXY -> {
                        Proxy proxy = (Proxy) ReflectionUtils.getFieldValue(adObject, currentField);
                        if (proxy == null) {
                            adObject = null;
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        // The rest of the path continues inside the proxy's invocation handler; a
                        // success reports the holding object as data.
                        AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, Proxy.getInvocationHandler(proxy), findByString, subFields,
                                false);
                        if (result.isSuccess()) {
                            result.setData(adObject);
                            return result;
                        }
                    }
                    case WEAKREFERENCE -> {
                        WeakReference<?> weakReference = (WeakReference<?>) ReflectionUtils.getFieldValue(adObject, currentField);
                        // A cleared weak reference ends the walk like a null value.
                        if (weakReference == null || weakReference.get() == null) {
                            adObject = null;
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, weakReference.get(), findByString, subFields,
                                false);
                        if (result.isSuccess()) {
                            result.setData(adObject);
                            return result;
                        }
                    }
                    case ATOMICREFERENCE -> {
                        AtomicReference<?> atomicReference = (AtomicReference<?>) ReflectionUtils.getFieldValue(adObject, currentField);
                        if (atomicReference == null || atomicReference.get() == null) {
                            adObject = null;
                            break;
                        }
                        subFields.addAll(fieldStack.subList(i + 1, fieldStack.size()));
                        AdResult2 result = searchFieldsRecursive(adObjectType, matchingClass, atomicReference.get(), findByString, subFields,
                                false);
                        if (result.isSuccess()) {
                            result.setData(adObject);
                            return result;
                        }
                    }
                }
            }
            // Like searchFields, a String match also needs the lowercased needle as a substring.
            if (matchingClass.isInstance(adObject)) {
                if (findByString != null && adObject instanceof String) {
                    if (((String) adObject).toLowerCase(Locale.US).contains(findByString)) {
                        return new AdResult2(true, adObjectType, adObject);
                    }
                    return new AdResult2(false, adObjectType, originalObject);
                }
                return new AdResult2(true, adObjectType, adObject);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
        return new AdResult2(false, adObjectType, originalObject);
    }

    /**
     * A true result is what lets findMatchingObject skip the field scan in searchFields.
     */
    public static boolean hasFullyLoadedField(BoundedStack<CachedField> cachedFields) {
        // Every entry must hold a resolved Field before the path counts as fully loaded.
        if (cachedFields == null || cachedFields.isEmpty()) {
            return false;
        }
        for (int i = 0; i < cachedFields.size(); i++) {
            if (cachedFields.get(i).getField() == null) {
                return false;
            }
        }
        return true;
    }
}
