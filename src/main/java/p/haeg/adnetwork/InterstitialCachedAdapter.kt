/*
 * Interstitial controller that keeps its created task only when a time-to-live is configured for
 * its ad network, setting the publisher timeout from it.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

class InterstitialCachedAdapter(
    publisherEventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    displayActivityClassNames: List<String>,
    getForegroundClosableObject: (() -> Any?)?
) : FullscreenAdController(
    publisherEventBus, coroutineScope, mediation, adNetwork,
    adFormat = AdFormat.INTERSTITIAL,
    displayActivityClassNames, getForegroundClosableObject
) {


    override fun create(onDoneCallback: () -> Unit): AdActionTask? {
        val adTask = super.create(onDoneCallback)
        if (adTask != null) {
            // A missing or zero entry here makes create return null, even when the preference
            // timeout is positive.
            val ttlFromConfig = AdSdkManager.instance.timerTracker.getInterstitialMap()?.get(adNetwork)?.toLong() ?: 0L
            val ttlFromPreferenced = if (AdSdkManager.instance.isFormatEnabled(AdFormat.INTERSTITIAL)) {
                0L
            } else {
                timeProvider.fcMinTimeout
            }
            // For example, config 3000 with the format disabled and fcMinTimeout 5000 gives 5000;
            // with the format enabled it gives 3000.
            val timeToLiveMillis = maxOf(ttlFromConfig, ttlFromPreferenced)
            if (ttlFromConfig > 0) {
                this.publisherTimeout = timeToLiveMillis
                if (this.publisherTimeout > 0) {
                    return adTask
                }
            }
        }
        return null
    }
}
