/*
 * Mutes Google Mobile Ads app audio and records success in a shared flag.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.MobileAds

import java.util.concurrent.atomic.AtomicBoolean

object MobileAdsInitializer {
    @JvmField
    val isInitialized = AtomicBoolean(false)

    fun muteAds() {
        try {
            // The flag is set only after both calls succeed, so a failed attempt is retried on the
            // next call.
            if (!isInitialized.get() && AdUtils.isClassLoadable("com.google.android.gms.ads.MobileAds")) {
                MobileAds.setAppVolume(0f)
                MobileAds.setAppMuted(true)
                isInitialized.set(true)
            }
        } catch (e: Exception) {
            // The "initialize first" error is dropped silently, and every other exception goes to
            // MibeFenLog.ignore.
            if (e.message?.contains(
                    "MobileAds.initialize() must be called prior to setting the app volume"
                ) != true
            ) MibeFenLog.ignore(
                e
            )
        }
    }
}
