/*
 * Lists the reasons a UAN event can fail, each printing as its lowercase name. findByName matches
 * a name case-insensitively, and getDescription fills a message for the reason from positional
 * string arguments, using bracketed placeholders for any that are missing.
 */
package com.mibefen.sdk.engine.features.uan

import java.util.Locale

enum class UANFailureReason {
    VERSION_MISMATCH,
    UNSUPPORTED_ADAPTER,
    MISSING_CONFIG,
    PUBLISHER_ADNETWORK_IGNORE,
    INTERNAL_ERROR,
    INTEGRATION_ERROR,
    UNSUPPORTED_ADNETWORK,
    UNSUPPORTED_ADFORMAT;

    companion object FailureReasonLookup {
        /**
         * Finds a [UANFailureReason] by its name, ignoring case.
         */
        fun findByName(name: String) = UANFailureReason.values().find {
            // Both sides are lowercased with Locale.ROOT so device locale cannot change the match,
            // so "Missing_Config" finds MISSING_CONFIG and an unknown name returns null.
            it.toString().lowercase(Locale.ROOT) == name.lowercase(Locale.ROOT)
        }
    }

    /**
     * Returns the description for the current [UANFailureReason].
     *
     * @param arguments List of arguments to fill the string with.
     */
    fun getDescription(vararg arguments: String): String {
        return when (this) {
            VERSION_MISMATCH -> {
                // Absent positions fall back to placeholders and extra arguments are ignored, so a
                // single "X" gives "Version mismatch, X has version [Unknown version], …".
                val ad = arguments.getOrNull(0) ?: "[Unknown ad network]"
                val version = arguments.getOrNull(1) ?: "[Unknown version]"
                val scope = arguments.getOrNull(2) ?: "[Unknown support scope]"

                "Version mismatch, $ad has version $version, MibeFen supports versions $scope"
            }

            UNSUPPORTED_ADAPTER -> "Unsupported adapter: ${
                arguments.getOrNull(0) ?: "[Unknown adapter]"
            }"

            MISSING_CONFIG -> "Failed to load the config"

            PUBLISHER_ADNETWORK_IGNORE -> "${
                arguments.getOrNull(0) ?: "[Unknown ad network]"
            } is not added to monitored ad networks"

            INTEGRATION_ERROR -> "MibeFen SDK is not initialized"

            UNSUPPORTED_ADNETWORK -> "${arguments.getOrNull(0) ?: "[Unknown ad network]"} is not implemented yet"

            UNSUPPORTED_ADFORMAT -> "Ad format ${
                arguments.getOrNull(0) ?: "[Unknown ad format]"
            } is not supported"

            else -> "Internal error"
        }
    }

    /**
     * Lowercases the enum name, so MISSING_CONFIG prints as "missing_config".
     */
    override fun toString() = super.toString().lowercase(Locale.ROOT)
}
