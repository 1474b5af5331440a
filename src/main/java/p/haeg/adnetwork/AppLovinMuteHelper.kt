/*
 * Keeps a shared muted flag and runs MuteAppLovinAction inside runSafely.
 */
package p.haeg.adnetwork

import java.util.concurrent.atomic.AtomicBoolean

object AppLovinMuteHelper {
    val muted = AtomicBoolean(false)

    fun muteAppLovin() = runSafely(MuteAppLovinAction)
}
