/*
 * Holds the inputs for one ad's feature flow. The event bus, player handler and foreground-object
 * getter can be dropped through release.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class FeaturesParams(
    var eventBus: EventBus?,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val displayActivityClassNameList: List<String>,
    val presentationAdFormat: AdFormat,
    val mediationSdk: AdSdk,
    val adUnitId: String?,
    var playerMuter: AdEventHandler? = EmptyDataListener(),
    var getForegroundClosableObject: (() -> Any?)? = null
) {
    /**
     * The handler's own release runs before its reference is cleared. A second call finds it null
     * and skips that step.
     */
    fun release() {
        playerMuter?.release()
        getForegroundClosableObject = null
        playerMuter = null
        eventBus = null
    }
}
