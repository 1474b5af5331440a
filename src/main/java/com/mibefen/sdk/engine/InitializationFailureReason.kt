/*
 * A single constant, so every reported failure carries this one reason.
 */
package com.mibefen.sdk.engine

/** Why the engine's initialization failed: its config could be neither fetched nor read from storage. */
enum class InitializationFailureReason {
    MISSING_CONFIG
}
