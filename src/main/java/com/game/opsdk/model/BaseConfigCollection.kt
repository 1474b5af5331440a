/*
 * Models the whole base configuration JSON, one property per top-level key.
 */
package com.game.opsdk.model

import com.google.gson.annotations.SerializedName

data class BaseConfigCollection(
    @SerializedName("abTest")
    val abTest: AbTest,
    @SerializedName("ad")
    val ad: Ad,
    @SerializedName("analytics")
    val analytics: Analytics,
    @SerializedName("app")
    val app: App
){
/**
 * Each call builds a new wrapper pairing that section with the shared App.
 */
fun getAbTestWithApp() = AbTestWithApp(abTest, app)
fun getAdWithApp() = AdWithApp(ad, app)
fun getAnalyticsWithApp() = AnalyticsWithApp(analytics, app)
}
