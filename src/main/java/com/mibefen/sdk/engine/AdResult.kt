/*
 * Accumulates verdicts for one ad. States combine by keeping the higher one, the reason sets are
 * unions, and the user-defined app and domain keep the first non-null value.
 */
package com.mibefen.sdk.engine

/**
 * What the engine found for one ad: its state and the reasons behind it. The state only moves up
 * (UNKNOWN, VERIFIED, REPORTED, BLOCKED).
 */
class AdResult(var adStateResult: AdStateResult) {
    @JvmField
    val blockReasons: MutableSet<AdBlockReason> = HashSet()
    @JvmField
    val reportReasons: MutableSet<AdBlockReason> = HashSet()
    @JvmField
    var userDefineApp: String? = null
    @JvmField
    var userDefineDomain: String? = null

    fun changeAdStateIfNeeded(state: AdStateResult) {
        // Compares ordinals, so it depends on the declaration order of AdStateResult. For example,
        // VERIFIED merged with BLOCKED gives BLOCKED, while merging UNKNOWN leaves VERIFIED as it
        // is.
        if (state.ordinal > adStateResult.ordinal) {
            adStateResult = state
        }
    }

    fun merge(other: AdResult) {
        changeAdStateIfNeeded(other.adStateResult)
        blockReasons.addAll(other.blockReasons)
        reportReasons.addAll(other.reportReasons)
        if (userDefineApp == null) userDefineApp = other.userDefineApp
        if (userDefineDomain == null) userDefineDomain = other.userDefineDomain
    }

    /**
     * Resets every field, the state included, to how a new UNKNOWN result starts.
     */
    fun releaseResources() {
        adStateResult = AdStateResult.UNKNOWN
        blockReasons.clear()
        reportReasons.clear()
        userDefineApp = null
        userDefineDomain = null
    }
}
