/*
 * Polls an Activity for a TextureView.SurfaceTextureListener that is found by reflection, and
 * publishes each non-null result on the event bus as ON_AD_PLAYER_DATA_READY. The poller's timing
 * comes from the dynamic poller config: initial delay, timeout and delay multiplier.
 * onActivityReady starts the poller and keeps it in the loader field, which release later stops
 * and clears. The two methods share that field, so release only stops a poller that
 * onActivityReady has already created.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.TextureView
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class AdPollerController(
    exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails?,
    exoplayerMD: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
) {

    /**
     * When this is null, startPoller does nothing and no event is ever published.
     */
    private var pollerConfig: RefDynamicPollerConfigAdNetworksDetails? = exoplayerDynamicPoller
    /**
     * Its md value steers the reflective search in createListener.
     */
    private val genericConfig: RefGenericConfigAdNetworksDetails? = exoplayerMD
    /**
     * Set by startPoller and cleared by release.
     */
    private var loader: AdPoller<*>? = null

    /**
     * Runs as the poller's content step. Any exception from the search is logged as ignored and
     * becomes null, and the callback below drops null results.
     */
    private fun createListener(activity: Activity): Any? {
        return try {
            val md = genericConfig?.md
            ReflectionSearch.findInstanceOrNull(
                TextureView.SurfaceTextureListener::class.java,
                activity,
                md
            )
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
            null
        }
    }

    private fun startPoller(activity: Activity) {
        // The stats key embeds this config's hashCode, so configs that differ get separate stats
        // entries.
        pollerConfig?.let {configs ->
            loader = AdPoller.create(
                dynamicPollerParams = PollerConfig(
                    initialDelayMS = configs.initialDelayMS,
                    maxDurationMS = configs.timeoutMS,
                    delayMultiplier = configs.delayMultiplier,
                    coroutineScope = coroutineScope,
                    pollerDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Default,
                    sharedPrefKeyForStats = "G_javaClass_" + configs.hashCode() + "_exoplayer",
                    description = "Admob_GAM_Exoplayer"
                ),
                content = { createListener(activity) },
                callback = { data ->
                    data?.let {
                        eventBus.publish(
                            AdEventType2.ON_AD_PLAYER_DATA_READY,
                            it
                        )
                    }
                }
            )
        }
    }

    /**
     * A null activity starts nothing.
     */
    fun onActivityReady(activity: Activity?) {
        if (activity != null) {
            startPoller(activity)
        }
    }

    /**
     * Stopping before clearing keeps a running poller from outliving this controller's reference
     * to it.
     */
    fun release() {
        loader?.stop()
        loader = null
    }
}
