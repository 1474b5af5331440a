/*
 * Defines the callbacks through which a mediation hears the engine's verdict on an ad it passed to
 * verifyAd or displayingAd. Every callback gets the ad object and format, the configuration
 * version and hash, and a timestamp in milliseconds. The two incident callbacks share one
 * parameter list that adds reason text, configuration and arrays of block reasons.
 */
package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat

/** A mediation's listener for the engine's verdict on an ad it handed in through verifyAd. */
interface AdQualityListener {
    fun onAdNotVerified(
        adView: Any?, adFormat: AdFormat?, reason: DirectMediationAdNotVerifyReason?,
        ourConfigurationVersion: Int, ourBaseConfigurationHash: String?, nativeAdTimestampMillis: Long
    )

    fun onAdVerified(
        adView: Any?, adFormat: AdFormat?, ourConfigurationVersion: Int, ourBaseConfigurationHash: String?,
        nativeAdTimestampMillis: Long
    )

    /**
     * Any array or string here may be null.
     */
    fun onAdIncident(
        adView: Any?, adFormat: AdFormat?, reason: String?, ourConfigurationVersion: Int,
        ourBaseConfigurationHash: String?, ourConfiguration: String?, activeDetectors: Array<AdBlockReason>?,
        historical: Array<AdBlockReason>?, nativeAdTimestampMillis: Long
    )

    fun onAdIncidentOnDisplay(
        adView: Any?, adFormat: AdFormat?, reason: String?, ourConfigurationVersion: Int,
        ourBaseConfigurationHash: String?, ourConfiguration: String?, activeDetectors: Array<AdBlockReason>?,
        historical: Array<AdBlockReason>?, nativeAdTimestampMillis: Long
    )
}
