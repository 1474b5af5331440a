/*
 * Plain constants with no ids; the last one covers both an unsupported network and an adapter
 * version mismatch, which DirectMediationAdNotVerifyReason keeps apart.
 */
package com.mibefen.sdk.engine.diagnostic

/** What the engine did with an ad that it was handed, as an AHAnalyze listener hears it. */
enum class AHAdAnalyzedResult {
    ANALYZED_SUCCESSFULLY_ON_AD_LOAD,
    WILL_ANALYZE_ON_DISPLAY,
    NOT_ANALYZED_HOUSE_CAMPAIGN,
    NOT_ANALYZED_SDK_NOT_INITIALIZED,
    NOT_ANALYZED_INITIALIZATION_IN_PROGRESS,
    NOT_ANALYZED_POLICY_UNAVAILABLE,
    NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH
}
