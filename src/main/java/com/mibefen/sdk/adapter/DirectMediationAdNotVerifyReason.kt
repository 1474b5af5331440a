/*
 * Eight reasons as plain constants with no id or text attached; four of their names also appear in
 * AHAdAnalyzedResult.
 */
package com.mibefen.sdk.adapter

/** Why an ad handed to the engine directly was not verified on load. */
enum class DirectMediationAdNotVerifyReason {
    AD_VALIDATED_ON_DISPLAY,
    TIMEOUT,
    NOT_ANALYZED_HOUSE_CAMPAIGN,
    AD_NETWORK_NOT_SUPPORTED,
    ADAPTER_VERSION_MISMATCH,
    NOT_ANALYZED_SDK_NOT_INITIALIZED,
    NOT_ANALYZED_INITIALIZATION_IN_PROGRESS,
    NOT_ANALYZED_POLICY_UNAVAILABLE
}
