/*
 * Each owner carries the key string under which its player config is named.
 */
package com.mibefen.sdk.configuration.model.adnetworks.player

/** Whose player the config describes: the ad network's own ("ad") or Prebid's rendering. */
enum class PlayerConfigOwner(val configName: String) {
    AD("ad"),
    PREBID("prebid")
}
