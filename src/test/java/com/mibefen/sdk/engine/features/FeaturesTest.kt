package com.mibefen.sdk.engine.features

import com.google.android.gms.ads.MobileAds
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.MibeFenInitBase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The engine's features that its config (the key's sdk_settings "ff") and the app's configuration switch on. */
@RunWith(RobolectricTestRunner::class)
class FeaturesTest : MibeFenInitBase() {
    private fun initialize(configuration: AHSdkConfiguration) =
        MibeFen.initialize(RuntimeEnvironment.getApplication(), configuration)

    /** "am" allows it and the app asks for it: the engine mutes the networks' auto-play sound once initialized. */
    @Test
    fun mutesAutoPlaySound() {
        initialize(AHSdkConfiguration("example-key").setMuteAutoPlaySound(true))
        waitUntil("the networks muted") { MobileAds.isAppMuted() }
    }
}
