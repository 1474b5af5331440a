/*
 * Groups Config, DebugInfo, the Unity and SDK version strings and the fresh-install flag into the
 * sdk section. toJSON writes all six fields, passing config and debugInfo to put as
 * JsonConvertible values, and wrapperType defaults to "android-sdk".
 */
package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

data class Sdk(
    val config: Config,
    val debugInfo: DebugInfo,
    val unityVersion: String,
    val sdkVersion: String,
    val isFreshInstall: Boolean,
    val wrapperType: String = "android-sdk",
) : JsonConvertible {

    override fun toJSON(): JsonBuilder {
        return JsonBuilder()
            .put("config", config)
            .put("debugInfo", debugInfo)
            .put("unityVersion", unityVersion)
            .put("sdkVersion", sdkVersion)
            .put("isFreshInstall", isFreshInstall)
            .put("wrapperType", wrapperType)
    }
}
