/*
 * Converts between the engine's AdAnalysisResult and the public DirectMediationAdNotVerifyReason
 * and VerificationStatus types. Reasons map one to one for the unsupported-network,
 * version-mismatch and not-analyzed cases. Elsewhere the mapping loses detail: TIMEOUT maps to
 * ANALYZE_WILL_PERFORM_ON_DISPLAY and comes back as AD_VALIDATED_ON_DISPLAY.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

/** Map the internal AdAnalysisResult to the public reason. */
internal fun AdAnalysisResult.toVerifyReason(): DirectMediationAdNotVerifyReason = when (this) {
    // Any result not listed, ANALYZE_WILL_PERFORM_ON_DISPLAY included, falls to the else branch
    // and is reported as AD_VALIDATED_ON_DISPLAY.
    AdAnalysisResult.UNSUPPORTED_AD_NETWORK      -> DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED
    AdAnalysisResult.VERSION_MISMATCH            -> DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH
    AdAnalysisResult.NOT_ANALYZED_HOUSE_CAMPAIGN -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_HOUSE_CAMPAIGN
    AdAnalysisResult.NOT_ANALYZED_SDK_NOT_INITIALIZED
        -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_SDK_NOT_INITIALIZED
    AdAnalysisResult.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
        -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
    AdAnalysisResult.NOT_ANALYZED_POLICY_UNAVAILABLE
        -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_POLICY_UNAVAILABLE
    else -> DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
}

/** Only an analysis deferred to display time needs no waiting. */
internal fun AdAnalysisResult?.toVerificationStatus(): VerificationStatus =
    if (this == AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY) {
        VerificationStatus.DO_NOT_WAIT
    } else {
        // A null receiver also lands here, so an absent result means waiting.
        VerificationStatus.WAIT_FOR_DIAGNOSING
    }

/**
 * WAIT_FOR_DIAGNOSING maps to null, and toVerificationStatus turns null back into
 * WAIT_FOR_DIAGNOSING, so both statuses survive a round trip.
 */
internal fun VerificationStatus.toAnalysisResult(): AdAnalysisResult? = when (this) {
    VerificationStatus.DO_NOT_WAIT -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
    VerificationStatus.WAIT_FOR_DIAGNOSING -> null
}

/**
 * This when has no else branch, so each reason the compiler knows must be listed here.
 */
internal fun DirectMediationAdNotVerifyReason.toAnalysisResultFromReason(): AdAnalysisResult = when (this) {
    DirectMediationAdNotVerifyReason.TIMEOUT,
    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY        -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_HOUSE_CAMPAIGN    -> AdAnalysisResult.NOT_ANALYZED_HOUSE_CAMPAIGN
    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED       -> AdAnalysisResult.UNSUPPORTED_AD_NETWORK
    DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH       -> AdAnalysisResult.VERSION_MISMATCH
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_SDK_NOT_INITIALIZED
        -> AdAnalysisResult.NOT_ANALYZED_SDK_NOT_INITIALIZED
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
        -> AdAnalysisResult.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_POLICY_UNAVAILABLE
        -> AdAnalysisResult.NOT_ANALYZED_POLICY_UNAVAILABLE
}
