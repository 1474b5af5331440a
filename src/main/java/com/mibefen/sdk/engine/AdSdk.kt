/*
 * A fixed table of networks with ids and display names. Lookups by id scan the entries, and -1 is
 * a real entry, NONE, not a miss.
 */
package com.mibefen.sdk.engine

import java.util.Locale

/**
 * The ad networks and mediations that the engine knows; the id is the number the config and the
 * reports use for each, NONE (-1) stands for no network.
 */
enum class AdSdk(val id: Int, val displayName: String) {
    NONE(-1, "None"),
    ADMOB(1, "AdMob"),
    GAM(2, "GAM"),
    MAX(3, "Max"),
    APPLOVIN(4, "AppLovin"),
    IRONSOURCE(5, "IronSource"),
    LEVELPLAY(6, "LevelPlay"),
    UNITY(7, "Unity"),
    FACEBOOK(8, "Facebook"),
    INMOBI(9, "InMobi"),
    VUNGLE(10, "Vungle"),
    FYBER(11, "Fyber"),
    ADCOLONY(12, "AdColony"),
    CHARTBOOST(13, "Chartboost"),
    PANGLE(14, "Pangle"),
    MINTEGRAL(15, "Mintegral"),
    MYTARGET(16, "MyTarget"),
    YANDEX(17, "Yandex"),
    BIGO_ADS(18, "Bigo_Ads"),
    BID_MACHINE(19, "BidMachine"),
    MOLOCO(20, "Moloco"),
    PREBID(21, "Prebid"),
    OPEN_WRAP_DFP(22, "Open_Wrap_Dfp"),
    AMAZON(23, "Amazon"),
    NIMBUS(24, "Nimbus"),
    GRAVITE(25, "Gravite"),
    ADMOST(26, "AdMost"),
    MESON(27, "Meson"),
    VIBER_EXCHANGE(28, "Viber_Exchange"),
    XMEDIATOR(29, "XMediator"),
    APPODEAL(30, "Appodeal"),
    XIAOMI(31, "Xiaomi"),
    // An app's own mediation, handed to the engine through CustomMediationAdapter.
    CUSTOM(32, "Custom");

    /**
     * Lower-casing with Locale.ENGLISH gives the same result on any device locale; CUSTOM gives
     * "custom".
     */
    val lowerCaseName: String
        get() = name.lowercase(Locale.ENGLISH)

    fun getName(): String = name

    /**
     * valueFrom(Int) returns null for an id that no entry has, but valueFrom(-1) returns NONE. The
     * IntArray form keeps order and duplicates and drops unknown ids, so [1, 99, 3] gives the
     * entries with ids 1 and 3.
     */
    companion object {
        @JvmStatic
        fun valueFrom(id: Int): AdSdk? = entries.firstOrNull { it.id == id }

        @JvmStatic
        fun valueFrom(ids: IntArray): List<AdSdk> = ids.toList().mapNotNull { valueFrom(it) }
    }
}
