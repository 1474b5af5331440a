package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdViewWrapper(adNetworkParams: AdNetworkParams) :
    AdViewHandler(adNetworkParams) {

    /**
     * Any exception from processAdView is swallowed, so binding never throws to the caller.
     */
    override fun bindAdView(adView: WeakReference<Any>) {
        try {
            processAdView(adView, "")
        } catch (e: Exception) {
        }
    }
}
