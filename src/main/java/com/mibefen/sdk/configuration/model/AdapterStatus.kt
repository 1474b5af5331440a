/*
 * A two-valued status with no ids or text attached.
 */
package com.mibefen.sdk.configuration.model

/** Whether a network's adapter matches the network SDK version in the app. */
enum class AdapterStatus {
    COMPLETE,
    VERSION_MISMATCH
}
