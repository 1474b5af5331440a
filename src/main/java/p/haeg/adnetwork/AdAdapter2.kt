package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk

/**
 * A network's ad as the engine's ad objects hold it: getAdSdk is the network whose ad it is, mediatorSdk
 * the mediation that served it.
 */
interface AdAdapter2 {
    fun getAdSdk(): AdSdk

    val mediatorSdk: AdSdk

    val adUnitId: String?

    fun getCreativeId(): String?

    /** The id found for the given ad object. */
    fun getAdSource(ad: Any?): String?

    val adSize: AdDimensions?

    fun onAdLoaded(ad: Any?)

    /** Loads the wrapped ad, where the network needs a step of its own; none by default. */
    fun load() {}

    fun getFilterData(): AdFilterData?

    fun destroy() {}

    fun attachActivity(activity: Activity?)

    fun release()
}
