/*
 * Holds the mediation SDK, ad object, listeners and unit id for one mediated ad. state and
 * adFormat are declared in the body, so they are left out of equals, hashCode, copy and toString.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener

data class MediationParams(
    val mediation: AdSdk,
    var adObject: Any,
    val inAppBidding: InAppBidding?,
    var adListener: Any?,
    val publisherEvents: AHListener?,
    var mediationUnitId: String?,
) {
    var state: AdPlacementType? = null
    var adFormat: AdFormat? = null
}
