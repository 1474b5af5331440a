/*
 * Mutes Fyber Inneractive video once per process when that SDK is on the classpath. The flag is
 * set only after the call succeeds, so later calls retry until then.
 */
package p.haeg.adnetwork

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import java.util.concurrent.atomic.AtomicBoolean
import p.haeg.adnetwork.AdUtils.isClassLoadable

object MuteVideoHelper {
    private val muted = AtomicBoolean(false)

    fun muteVideo() = runSafely {
        if (!muted.get()) {
            if (isClassLoadable("com.fyber.inneractive.sdk.external.InneractiveAdManager")) {
                InneractiveAdManager.setMuteVideo(true)
                muted.set(true)
            }
        }
    }
}
