package com.mibefen.sdk.engine

/** Why MibeFen.initialize failed. */
enum class InitializationFailureReason {
    MISSING_API_KEY,
    CONFIG_FETCH_FAILED
}
