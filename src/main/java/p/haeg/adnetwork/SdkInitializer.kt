package p.haeg.adnetwork

object SdkInitializer {

    fun initialize() {
        // Does nothing when disabled. Otherwise ads are muted in each of the three SDKs.
        if (!SdkEnabledChecker.isEnabled) return

        MobileAdsInitializer.instance.muteAds()
        AppLovinMuteHelper.instance.muteAppLovin()
        MuteVideoHelper.muteVideo()
    }
}
