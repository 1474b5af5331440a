/*
 * True only when auto-mute is allowed and either force-auto-mute is set or j() on the publisher
 * config returns true; a null publisher config counts as false.
 */
package p.haeg.adnetwork

internal object SdkEnabledChecker {
    fun isEnabled(): Boolean {
        return ((AdSdkManager.publisherConfig?.j() ?: false) ||
                AppConfig.blockListConfig.isForceAutoMute) &&
                AppConfig.blockListConfig.isAutoMuteAllowed
    }
}
