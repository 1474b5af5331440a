// Stand-in for Moloco SDK interface AdLoad.Listener: an ad's load result.
package com.moloco.sdk.publisher

interface AdLoadListener {
    fun onAdLoadSuccess(molocoAd: MolocoAd)

    fun onAdLoadFailed(molocoAd: MolocoAd, error: String)
}
