/*
 * Types are stored in JSON by constant name, so renaming a constant stops fromJSONObject from
 * reading paths saved under the old name.
 */
package com.mibefen.sdk.utils;

/** How a step of a cached field path is followed: the field's value itself or what it holds. */
public enum CachedFieldType {
    REGULAR,
    COLLECTION,
    MAP_KEY,
    MAP_VALUE,
    OBJECT_ARRAY,
    WEAKREFERENCE,
    ATOMICREFERENCE,
    PROXY,
    CHILD_VIEW
}
