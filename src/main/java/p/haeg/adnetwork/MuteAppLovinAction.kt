/*
 * Mutes one ad SDK for the process: only when the flag is still unset and both SDK classes load
 * does it set isMuted and then mark the flag.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk

internal object MuteAppLovinAction : () -> Unit {

    override fun invoke() {
        if (!AppLovinMuteHelper.muted.get() && AdUtils.isClassLoadable("com.applovin.sdk.AppLovinSdk") && AdUtils.isClassLoadable("com.applovin.sdk.AppLovinSdkSettings")) {
            AppLovinSdk.getInstance(MibeFen.getContext()).settings.isMuted =
                true
            AppLovinMuteHelper.muted.set(true)
        }
    }
}
