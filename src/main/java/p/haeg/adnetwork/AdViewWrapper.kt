package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdViewWrapper(adNetworkParams: AdNetworkParams) :
    PrebidBidParser(adNetworkParams) {

    /**
     * Any exception from handleBidResponse is swallowed, so binding never throws to the caller.
     */
    override fun setAdView(adView: WeakReference<Any>) {
        try {
            handleBidResponse(adView, "")
        } catch (e: Exception) {
        }
    }
}
