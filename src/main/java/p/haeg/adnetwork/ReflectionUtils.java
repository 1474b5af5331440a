/*
 * Reflection helpers for walking and reading objects from ad SDKs: collecting declared fields up a
 * class hierarchy and filtering them, reading or nulling a named field, finding the resumed
 * Activity through ActivityThread, and calling a static no-argument method by name. Most reads
 * force accessibility and turn failures into null rather than throwing, so callers must treat null
 * as not found. Two fixed sets of class names mark values a walk skips: framework types such as
 * View or Intent, and MessageQueue. Hierarchy walks are capped at ten superclass steps by default.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.MessageQueue;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ReflectionUtils {

    /**
     * Exact class names only: subclasses of View or Intent are not matched, because lookup
     * compares getName().
     */
    public static final Set<String> excludedClassNames = createExcludedClassNames();

    /**
     * Computed once at class load; when it is false the && short-circuits, so isContextOrActivity
     * never evaluates the AppCompatActivity check.
     */
    public static final boolean appCompatAvailable =
            AdUtils.classExists("androidx.appcompat.app.AppCompatActivity");

    public static final Set<String> messageQueueClassNames = createMessageQueueClassNames();

    /**
     * Keeps fields whose type AdUtils does not report as supported and that are not
     * excluded one by one. Input order is kept.
     */
    public static Field[] filterSafeFields(List<Field> fields) {
        List<Field> filteredFields = new ArrayList<>();
        for (Field field : fields) {
            Class<?> type = field.getType();
            if (!AdUtils.isSupportedClass(type) && !AdUtils.isMibeFenField(field)) {
                filteredFields.add(field);
            }
        }
        return filteredFields.toArray(new Field[0]);
    }

    /**
     * Like filterSafeFields but uses the String-pair check from AdUtils; getAllFields uses it when
     * safeMode is false.
     */
    public static Field[] filterNonStringFields(List<Field> fields) {
        List<Field> filteredFields = new ArrayList<>();
        for (Field field : fields) {
            Class<?> type = field.getType();
            if (!AdUtils.isUnsupportedClassPair(type, String.class) && !AdUtils.isMibeFenField(field)) {
                filteredFields.add(field);
            }
        }
        return filteredFields.toArray(new Field[0]);
    }


    public static Field[] getAllFields(Object instance, boolean safeMode, boolean stopAtContext) {
        return getAllFields(instance, safeMode, stopAtContext, 10);
    }

    public static Field[] getAllFields(Object instance, boolean safeMode, boolean stopAtContext, int maxHierarchyDepth) {
        // Precedence makes this null, or context-like and stopAtContext; a Context with
        // stopAtContext false is still walked.
        if (instance == null || isContextOrActivity(instance) && stopAtContext) return new Field[]{};

        List<Field> fieldList = new ArrayList<>();
        Class<?> cls = instance.getClass();
        int hierarchyDepth = 0;

        // Depth is inclusive: with the default 10 the runtime class plus up to ten superclasses
        // are read, eleven classes in all.
        while (cls != null && hierarchyDepth <= maxHierarchyDepth) {
            // Reaching an excluded class stops the walk, so its fields and those of every class
            // above it are left out.
            if (isExcludedClass(cls)) break;
            try {
                // Subclass fields come before superclass fields; same-named fields appear once per
                // declaring class.
                fieldList.addAll(Arrays.asList(cls.getDeclaredFields()));
            } catch (NoClassDefFoundError | OutOfMemoryError e) {
                // skip classes whose fields cannot be loaded
            }
            cls = cls.getSuperclass();
            hierarchyDepth++;
        }

        return safeMode ? filterSafeFields(fieldList) : filterNonStringFields(fieldList);
    }

    public static boolean isContextOrActivity(Object instance) {
        return instance instanceof Context || (appCompatAvailable && instance instanceof AppCompatActivity);
    }

    public static boolean isExcludedClass(Class<?> cls) {
        // A null class counts as excluded.
        return cls == null || excludedClassNames.contains(cls.getName());
    }

    /** A value that a string search does not walk: a message queue, or an object of an excluded class. */
    public static boolean isIgnored(Object value) {
        // value must be non-null; only its exact runtime class is compared.
        return messageQueueClassNames.contains(value.getClass().getName()) || isExcludedClass(value.getClass());
    }

    public static Set<String> createExcludedClassNames() {
        Set<String> names = new HashSet<>();
        names.add(View.class.getName());
        names.add(TelephonyManager.class.getName());
        names.add(Intent.class.getName());
        names.add(java.lang.reflect.Method.class.getName());
        names.add(Logger.class.getName());
        names.add(Trace.class.getName());
        names.add(Sensor.class.getName());
        return names;
    }

    public static Set<String> createMessageQueueClassNames() {
        Set<String> names = new HashSet<>();
        names.add(MessageQueue.class.getName());
        return names;
    }

    public static boolean isPositive(int i) {
        return i > 0;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object targetObject, Field field) {
        if (field == null) return null;
        try {
            // The unchecked cast means a wrong T shows up as ClassCastException at the caller, and
            // a target of the wrong class makes field.get throw IllegalArgumentException, which is
            // not caught.
            field.setAccessible(true);
            return (T) field.get(targetObject);
        } catch (IllegalAccessException | TypeNotPresentException |
                 OutOfMemoryError e) {
            return null;
        }
    }


    public static Activity getCurrentActivity() {
        try {
            // Reads the hidden ActivityThread singleton and its mActivities map; the first record
            // whose paused flag is false supplies the result, so with several unpaused records map
            // iteration order decides. Null when all are paused or any lookup fails.
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object at = atClass.getMethod("currentActivityThread").invoke(null);

            Field mActivitiesField = atClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);

            Map<?, ?> activities = (Map<?, ?>) mActivitiesField.get(at);
            if (activities == null) return null;

            for (Object record : activities.values()) {
                Class<?> acRecordClass = record.getClass();
                Field pausedField = acRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (pausedField.getBoolean(record)) continue;

                Field activityField = acRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                // Returns at the first unpaused record even if its activity field is null.
                return (Activity) activityField.get(record);
            }

        } catch (ClassNotFoundException | IllegalAccessException |
                 InvocationTargetException | NoSuchMethodException | OutOfMemoryError |
                 NoSuchFieldException ignored) {
        }

        return null;
    }


    public static <T> T getOwnFieldValue(Object instance, String fieldName, Class<T> fieldType) {
        try {
            // Only fields declared on the runtime class itself are seen; an inherited field throws
            // NoSuchFieldException and yields null.
            Field field = instance.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(instance);
            // A null value or one of another type also yields null, so null does not tell which
            // case happened.
            if (fieldType.isInstance(value)) {
                return fieldType.cast(value);
            }
        } catch (IllegalAccessException | TypeNotPresentException | NoSuchFieldException ex) {
            MibeFenLog.ignore(ex);
        }
        return null;
    }

    public static <T> T getSuperclassFieldValue(Object instance, String fieldName, Class<T> fieldType) {
        try {
            // Looks exactly one level up, at the direct superclass only.
            Field field = instance.getClass().getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(instance);
            if (fieldType.isInstance(value)) {
                return fieldType.cast(value);
            }
        } catch (IllegalAccessException | TypeNotPresentException | NoSuchFieldException ex) {
            MibeFenLog.ignore(ex);
        }
        return null;
    }

    public static void clearField(Object instance, String fieldName) {
        try {
            Field field = instance.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, null);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    public static <T> T getFieldValueAtDepth(Object instance, String fieldName, int depth, Class<T> fieldType) {
        Class<?> cls = instance.getClass();
        int traversal = 0;
        // Moves depth steps up; if the hierarchy is shorter, cls becomes null, the lookup below
        // fails inside getFieldValueFromClass and returns null, and the fallback runs.
        while (traversal < depth && cls != null) {
            cls = cls.getSuperclass();
            traversal++;
        }

        T result = getFieldValueFromClass(instance, cls, fieldName, fieldType);
        if (result != null) return result;

        // fall back to searching the first levels of the hierarchy
        cls = instance.getClass();
        traversal = 0;
        // Scans the runtime class and up to ten superclasses, so with depth 2 the class two levels
        // up is tried a second time after the first attempt failed.
        while (cls != null && traversal <= 10) {
            result = getFieldValueFromClass(instance, cls, fieldName, fieldType);
            if (result != null) break;
            cls = cls.getSuperclass();
            traversal++;
        }

        return result;
    }

    /**
     * Reads the named field from the runtime class or, failing that, the first superclasses above
     * it, as getFieldValueAtDepth does at depth 0.
     */
    public static <T> T getFieldValue(Object instance, String fieldName, Class<T> fieldType) {
        return getFieldValueAtDepth(instance, fieldName, 0, fieldType);
    }

    public static <T> T getFieldValueFromClass(Object instance, Class<?> cls, String fieldName, Class<T> fieldType) {
        try {
            // Only cls's own declared fields; any failure, including a null cls, ends in null.
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(instance);
            if (fieldType.isInstance(value)) {
                return fieldType.cast(value);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static Field findFieldInHierarchy(Class<?> cls, String fieldName) {
        Class<?> current = cls;
        while (true) {
            try {
                // Returns the nearest declaration, so a subclass field hides a same-named
                // superclass field; null once the search has gone past Object.
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException | OutOfMemoryError e) {
                Class<?> parent = current.getSuperclass();
                if (parent == null) return null;
                current = parent;
            }
        }
    }

    public static Field findFieldByTypeName(Class<?> cls, String typeSimpleName) {
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            // Compares simple names only, so same-named types from different packages both match;
            // the first in getDeclaredFields order wins, and that order is not guaranteed.
            if (TextUtils.equals(field.getType().getSimpleName(), typeSimpleName)) {
                return field;
            }
        }
        return null;
    }

    public static Object invokeStaticMethod(String packageName, String className, String methodName) {
        try {
            // Finds only a method declared on that class with no parameters, invoked with a null
            // target so it must be static; any failure gives null.
            Class<?> clazz = Class.forName(packageName + "." + className);
            Method method = clazz.getDeclaredMethod(methodName);
            return method.invoke(null);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            return null;
        }
    }
}
