/*
 * Exposes whether the interstitial format is enabled as a no-argument Boolean function.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat

object InterstitialEnabledGetter : () -> Boolean {
    override fun invoke(): Boolean = AdSdkManager.isFormatEnabled(AdFormat.INTERSTITIAL)
}
