/*
 * Five formats with ids; three of them, INTERSTITIAL, REWARDED and REWARDED_INTERSTITIAL, count as
 * full-screen.
 */
package com.mibefen.sdk.engine.adformat

/**
 * The ad formats that the engine inspects; the id is the number the config and the reports use.
 */
enum class AdFormat(val id: Int) {
    INTERSTITIAL(1),
    REWARDED(2),
    BANNER(3),
    NATIVE(4),
    REWARDED_INTERSTITIAL(5);

    fun isFullScreenFormat(): Boolean = this == INTERSTITIAL || this == REWARDED || this == REWARDED_INTERSTITIAL

    /**
     * isSupported only checks for null, so every format, BANNER included, counts as supported.
     */
    companion object {
        @JvmStatic
        fun isSupported(adFormat: AdFormat?): Boolean = adFormat != null
    }
}
