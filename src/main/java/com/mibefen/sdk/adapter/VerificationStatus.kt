/*
 * Two plain constants with no attached data, used as a yes-or-no choice.
 */
package com.mibefen.sdk.adapter

/** Whether a mediation should wait for the engine's verdict before it shows an ad. */
enum class VerificationStatus {
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
