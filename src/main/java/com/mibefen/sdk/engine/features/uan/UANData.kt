/*
 * An immutable record of one check result together with the SDK and mediation state at that
 * moment, which serialize turns into a JSONObject.
 */
package com.mibefen.sdk.engine.features.uan

import org.json.JSONObject

data class UANData(
    val quantity: Int = 0,
    val failureReason: UANFailureReason? = null,
    val description: String = "",
    val mediation: Int = -1,
    val mediationVersion: String = "",
    val adNetwork: Int = -1,
    val adNetworkVersion: String = "",
    val ahSDKSupportRange: String = "",
    val isFreshInstall: Boolean = false,
    val isInitDone: Boolean = false,
    val isConfigLoaded: Boolean = false,
    val adFormat: Int = -1,
    val presentationAdFormat: Int = -1,
    val timestamp: Long = System.currentTimeMillis()
) {

    /**
     * Builds a new JSONObject on each call, and the timestamp field is left out of it.
     */
    fun serialize(): JSONObject {
        return JSONObject().apply {
            put("quantity", quantity)
            // A null reason goes through put with a null value, which removes the key, so the
            // output then has no reason entry at all.
            put("reason", failureReason?.toString())
            put("description", description)
            put("mediation", mediation)
            put("mediationVersion", mediationVersion)
            put("adNetwork", adNetwork)
            put("adNetworkVersion", adNetworkVersion)
            // This key name differs from the property that supplies it.
            put("ahVersionScope", ahSDKSupportRange)
            put("isFreshInstall", isFreshInstall)
            put("isInitDone", isInitDone)
            put("isConfigLoaded", isConfigLoaded)
            // This is a fixed literal rather than a property, so every serialized object carries
            // the same value.
            put("whenChecked", "OnNewAdLoad")
            put("adFormat", adFormat)
            put("presentationAdFormat", presentationAdFormat)
        }
    }
}
