/*
 * Lists the three ad network source types, each tied to the lowercase string used to match it.
 */
package com.game.opsdk.ad.model

enum class AdNetWorkSourceType(val value: String) {
    MEDIATION("mediation"),
    BIDDER("bidder"),
    NON_BIDDER("non-bidder");

    companion object {
        /**
         * 根据字符串值获取对应的枚举值
         * @param value 对应的字符串值（如 "bidder"）
         * @return 匹配的枚举值，若无匹配则返回 null
         */
        fun fromValue(value: String): AdNetWorkSourceType? {
            // Case-insensitive, so "Bidder" yields BIDDER; unmatched input like "non_bidder"
            // yields null.
            return AdNetWorkSourceType.entries.firstOrNull { it.value.equals(value, true) }
        }
    }
}
