/*
 * The declaration order is the severity order that AdResult compares by ordinal, so reordering the
 * constants changes how results merge.
 */
package com.mibefen.sdk.engine

/** What the engine knows of an ad it was handed. */
enum class AdStateResult {
    UNKNOWN,
    VERIFIED,
    REPORTED,
    BLOCKED
}
