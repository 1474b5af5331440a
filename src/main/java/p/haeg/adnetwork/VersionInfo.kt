/*
 * Immutable record pairing an ad SDK with adapter and SDK version strings.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class VersionInfo(
    val adSdk: AdSdk,
    val adapterVersion: String,
    val integratedMibeFenVersion: String,
    val mibeFenVersionRange: String
)
