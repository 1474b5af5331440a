/*
 * Pairs an Analytics section with its App section and forwards selected fields of each through
 * getters, so callers can read both from one object.
 */
package com.game.opsdk.model

data class AnalyticsWithApp(
    val analytics: Analytics,
    val app: App
) {
    /**
     * Untyped getters take the type Analytics declares, and every read goes to the wrapped object
     * rather than a stored copy.
     */
    val appSecret
        get() = analytics.appSecret

    val attributionAppKey
        get() = analytics.attributionAppKey

    val attributionAppToken
        get() = analytics.attributionAppToken

    val attributionSdkType
        get() = analytics.attributionSdkType

    val eventUploadUrl
        get() = analytics.eventUploadUrl

    val channel: String
        get() = app.channel

    val debugProductId: String
        get() = app.debugProductId

    val enableDebug: Boolean
        get() = app.enableDebug

    val releaseProductId: String
        get() = app.releaseProductId
}
