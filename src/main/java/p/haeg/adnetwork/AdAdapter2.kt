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

    /** The kind of creative the ad shows; unknown by default. */
    fun getMediaType(): AdMediaType = AdMediaType.UNKNOWN

    /** Whether the engine checks and blocks this ad. */
    fun isBlockingEnabled(): Boolean = true

    /** Blocks the ad once its activity is in the foreground, where the wrapper can. */
    fun registerForegroundListener() {}

    /** The ad's markup, where the network hands it out. */
    fun getHtml(): String? = null

    /** Called when the ad has been displayed; nothing by default. */
    fun onDisplayed() {}
}
