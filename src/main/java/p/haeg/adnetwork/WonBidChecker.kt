/*
 * Returns true only when PubMatic's POBBidEvent class loads and the ad is a POBBidEvent whose bid
 * reports a win.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.pubmatic.sdk.openwrap.core.POBBidEvent

object WonBidChecker {
    fun hasWonBid(ad: Any?): Boolean {
        if (isClassLoadable("com.pubmatic.sdk.openwrap.core.POBBidEvent") && (ad as? POBBidEvent)?.bid?.hasWon() == true) {
            return true
        }
        return false
    }
}
