/*
 * Maps ad source strings to constants; fromValue ignores case and returns null when no constant's
 * value matches.
 */
package com.game.opsdk.ad.strategy

/**
 * 广告来源类型枚举
 */
enum class AdSourceType(val value: String) {
    MAX("max"),
    ADMOB("admob"),
    BIDDER("bidder");

    companion object {
        /**
         * 从字符串值转换为枚举
         */
        fun fromValue(value: String): AdSourceType? {
            return values().find { it.value.equals(value, ignoreCase = true) }
        }
    }
}
