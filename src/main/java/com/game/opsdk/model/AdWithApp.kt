/*
 * Pairs an Ad with an App and exposes their fields as flat getters that read through to the
 * wrapped objects on each access.
 */
package com.game.opsdk.model

data class AdWithApp(
    val ad: Ad,
    val app: App
) {
    val adBaseUrl: String get() = ad.adBaseUrl
    val releaseProductId: String get() = app.releaseProductId
    val debugProductId: String get() = app.debugProductId
    val channel: String get() = app.channel
    val enableDebug: Boolean get() = app.enableDebug
    /**
     * Null terms or privacy URLs from App become "", so callers always get a non-null String. The
     * ad-side memoryThreshold and performanceLevels stay nullable.
     */
    val termsUrl: String get() = app.termsUrl ?: ""
    val privacyUrl: String get() = app.privacyUrl ?: ""
    val performanceLevels: PerformanceLevelConfig? get() = ad.performanceLevels
    val memoryThreshold: String? get() = ad.memoryThreshold
}
