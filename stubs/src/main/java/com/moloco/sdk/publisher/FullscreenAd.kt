// Stand-in for Moloco SDK class FullscreenAd: an interstitial or rewarded ad of an ad unit; load() takes the bid
// response (JSON with the seat bids and their markup) and tells the listener.
package com.moloco.sdk.publisher

open class FullscreenAd(val adUnitId: String) {
    private var bidResponseJson: String? = null

    val isLoaded: Boolean get() = bidResponseJson != null

    fun load(bidResponseJson: String, listener: AdLoadListener?) {
        // Any string loads at once here; Moloco's SDK can call onAdLoadFailed.
        this.bidResponseJson = bidResponseJson
        listener?.onAdLoadSuccess(createAdInfo(adUnitId))
    }

    fun show(listener: AdShowListener?) {
        if (isLoaded) listener?.onAdShowSuccess(createAdInfo(adUnitId))
    }

    fun destroy() {
        bidResponseJson = null
    }
}
