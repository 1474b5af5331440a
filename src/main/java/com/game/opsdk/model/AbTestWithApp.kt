/*
 * Pairs an AbTest with an App and exposes their fields as flat getters that read through to the
 * wrapped objects on each access.
 */
package com.game.opsdk.model

data class AbTestWithApp(
    val abTest: AbTest,
    val app: App
) {
    val releaseProductId: String get() = app.releaseProductId
    val debugProductId: String get() = app.debugProductId
    val channel: String get() = app.channel
    val abDebug: Boolean get() = abTest.abDebug
    val enableDebug: Boolean get() = app.enableDebug
}
