/*
 * A single-method callback that is handed a map from AdSdk entries to their VersionInfo.
 */
package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdSdk
import p.haeg.adnetwork.VersionInfo

/** Hears which integrated networks' adapters don't match the network SDK version in the app. */
interface AdapterMismatchListener {
    fun onAdapterMismatchDone(mismatch: Map<AdSdk, VersionInfo>)
}
