/*
 * Declares what the engine needs from one wrapped ad: its identity (network, mediator, unit,
 * creative), size and filter data, lifecycle calls, and optional access to its markup, views and
 * raw data. Most optional members default to a no-op or to null, so a wrapper overrides only what
 * its network exposes. isReady and isBlockingEnabled default to true, so an ad counts as ready and
 * blockable unless its wrapper says otherwise.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import org.json.JSONObject

/**
 * A network's ad as the engine's ad objects hold it: getAdSdk is the network whose ad it is, mediatorSdk
 * the mediation that served it.
 */
interface AdAdapter2 {
    /**
     * Under mediation this can differ from mediatorSdk; the two are read separately wherever an ad
     * is reported.
     */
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

    /**
     * Nullable, so callers must cope with an ad that offers no filter data.
     */
    fun getFilterData(): AdFilterData?

    fun destroy() {}

    /**
     * Takes a nullable activity, so every implementation must accept null.
     */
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

    /** The placement the ad was loaded for, where the network names one. */
    fun getPlacementId(): String? = null

    /** The view group that shows the ad, where there is one. */
    fun getAdViewGroup(): ViewGroup? = null

    /** Whether the ad is loaded, so that its view and data can be read. */
    fun isReady(): Boolean = true

    /** The ad's tag markup, once known. */
    fun getTag(): String? = null

    /**
     * Does nothing by default, so getTag keeps returning null unless a wrapper overrides both.
     */
    fun setTag(tag: String?) {}

    /** Whether the sample of this impression is left out. */
    fun shouldSkip(params: AdContextHolder?): Boolean = false

    /** Ad details that the network's script leaves in the ad's web view, where there are any. */
    fun buildParams(webView: WebView?): JSONObject? = null

    /** The ad's own data (its response or markup), where the network hands it out. */
    fun getAdData(): String? = null
}
