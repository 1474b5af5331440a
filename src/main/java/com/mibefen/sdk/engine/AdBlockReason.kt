/*
 * Maps numeric codes to reasons and back; a lookup by code never fails.
 */
package com.mibefen.sdk.engine

/**
 * Why an ad was blocked; the id is the code that the blocklist and the reports carry
 * (a blocklist version "x.y#code" names it).
 */
enum class AdBlockReason(val id: Int) {
    UNKNOWN(0),
    BLOCKLIST_TYPE_AD(1),
    BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_APP(2),
    BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_DOMAIN(3),
    APP_EXPERIENCE_FORCE_CLOSE_AD(4),
    APP_EXPERIENCE_CLICKS_THRESHOLD(5);

    /**
     * valueOf(Int) sits beside the enum's own valueOf(String); an id that no entry has, such as 9,
     * gives UNKNOWN.
     */
    companion object {
        @JvmStatic
        fun valueOf(id: Int): AdBlockReason = entries.firstOrNull { it.id == id } ?: UNKNOWN
    }
}
