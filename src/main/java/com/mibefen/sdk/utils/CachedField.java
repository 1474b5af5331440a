/*
 * A step is identified by its declaring class name, field name and type. These three values
 * survive a round trip through toJSON and fromJSONObject under the keys "c", "f" and "t". The
 * reflective Field does not survive that trip and must be supplied again through setField. equals
 * and hashCode use only the three values, never the Field, so a step read back from JSON equals
 * the step it was written from.
 */
package com.mibefen.sdk.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;

import p.haeg.adnetwork.JsonBuilder;
import p.haeg.adnetwork.JsonConvertible;

/**
 * One step of a field path that the engine's reflection search found inside an ad network's ad and
 * caches: the field (by declaring class and name, so it can be stored) and how it is followed.
 */
public class CachedField implements JsonConvertible {
    private final String className;
    private final String fieldName;
    private final CachedFieldType type;
    /**
     * Holds the lookup result. It is filled by the Field constructor or by setField, and is null
     * after fromJSONObject until the caller resolves it.
     */
    private Field field;

    public CachedField(Field field, CachedFieldType type) {
        this(field.getDeclaringClass().getName(), field.getName(), type);
        this.field = field;
    }

    public CachedField(String className, String fieldName, CachedFieldType type) {
        this.className = className;
        this.fieldName = fieldName;
        this.type = type;
    }

    public static CachedField fromJSONObject(JSONObject json) {
        // A missing "c" or "f" becomes an empty string, and a missing "t" becomes REGULAR. A "t"
        // that names no constant makes valueOf throw IllegalArgumentException.
        return new CachedField(json.optString("c"), json.optString("f"),
                CachedFieldType.valueOf(json.optString("t", CachedFieldType.REGULAR.name())));
    }

    @Override
    public JsonBuilder toJSON() {
        return new JsonBuilder(false, false).put("c", className).put("f", fieldName).put("t", type);
    }

    /**
     * Compares by name and declaring class, so a Field fetched again by reflection matches even
     * though it is a different object.
     */
    public boolean isSameField(Field other) {
        return fieldName.equals(other.getName()) && className.equals(other.getDeclaringClass().getName());
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public CachedFieldType getType() {
        return type;
    }

    public String getName() {
        return fieldName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CachedField)) return false;
        CachedField that = (CachedField) o;
        return className.equals(that.className) && fieldName.equals(that.fieldName) && type == that.type;
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, so equal steps always hash alike. For example,
        // class a.B, field c and REGULAR hash the string "a.B#c#REGULAR".
        return (className + "#" + fieldName + "#" + type).hashCode();
    }
}
