// Stand-in for Moloco SDK interface AdShowListener: an ad's show and click events.
package com.moloco.sdk.publisher

interface AdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)

    fun onAdClicked(molocoAd: MolocoAd)
}
