/*
 * Mutes ads in several ad SDKs, and does nothing unless SdkEnabledChecker reports the SDK as
 * enabled.
 */
package p.haeg.adnetwork

object SdkInitializer {

    fun initialize() {
        if (!SdkEnabledChecker.isEnabled()) return

        MobileAdsInitializer.muteAds()
        AppLovinMuteHelper.muteAppLovin()
        MuteVideoHelper.muteVideo()
    }
}
