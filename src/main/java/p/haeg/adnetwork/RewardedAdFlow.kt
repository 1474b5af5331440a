/*
 * Adapts the fullscreen controller to rewarded ads. create keeps the base task only when the
 * network has a positive rewarded timeout, and sets publisherTimeout from that timeout and the A/B
 * config. The display hooks pass shown activities or dialogs to the SDK's rewarded listener on the
 * main dispatcher.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RewardedAdFlow(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    private val adUnitId: String?,
    getForegroundClosableObject: (() -> Any?)?
) : FullscreenAdController(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.REWARDED,
    classNameList,
    getForegroundClosableObject
) {
    override fun create(onDoneCallback: () -> Unit): AdActionTask? {
        val adFlow = super.create(onDoneCallback) ?: return null
        val registry = AdSdkManager.instance

        // A network missing from the rewarded timer map counts as 0, so create returns null below.
        val adNetworkTimeout =
            registry.timerTracker.getRewardedMap()?.get(adNetwork)?.toLong() ?: 0L

        val abSdkHolder = AppConfig.instance
        // When the A/B config enables rewarded, no extra delay applies; otherwise fcrMinTimeout
        // acts as a floor.
        val skipOrCloseDelay = if (abSdkHolder.abTestingConfig
                .isAdFormatEnabled(AdFormat.REWARDED)
        ) 0L else timeProvider.fcrMinTimeout

        if (adNetworkTimeout <= 0L) return null

        // Example: a network timeout of 3000 and an fcrMinTimeout of 5000, with rewarded not
        // enabled, give a publisherTimeout of 5000.
        publisherTimeout = maxOf(adNetworkTimeout, skipOrCloseDelay)

        if (registry.rewardedListener == null && publisherTimeout <= 0L) return null

        return adFlow
    }

    override fun onAdDisplayActivity(adObject: Activity?) {
        super.onAdDisplayActivity(adObject)
        adObject?.let {
            // The listener is called on the main dispatcher, and a null adUnitId is passed as an
            // empty string.
            getScope().launch(Dispatchers.Main) {
                AdSdkManager.instance.rewardedListener?.onRewardedAdDisplayedByActivity(
                    it,
                    adNetwork,
                    adUnitId ?: ""
                )
            }
        }
    }

    override fun onAdDisplayDialog(adObject: Dialog?) {
        super.onAdDisplayDialog(adObject)
        adObject?.let {
            // Same main-dispatcher handoff as the activity case, for dialogs.
            getScope().launch(Dispatchers.Main) {
                AdSdkManager.instance.rewardedListener?.onRewardedAdDisplayedByDialog(
                    it,
                    adNetwork,
                    adUnitId ?: ""
                )
            }
        }
    }
}
