/*
 * Lists the ad placement kinds, each paired with a string value.
 */
package com.game.opsdk.ad.core

/**
 * 广告点位类型枚举
 */
enum class AdType(val value: String) {
    REWARDED("reward"),
    INTERSTITIAL("interstitial"),
    BANNER("banner"),
    SPLASH("splash"),
    NATIVE("native");

    companion object {
        /**
         * Compares case-insensitively, so "Reward" gives REWARDED; unknown strings give null.
         */
        fun fromValue(value: String): AdType? {
            return values().find { it.value.equals(value, ignoreCase = true) }
        }
    }
}
