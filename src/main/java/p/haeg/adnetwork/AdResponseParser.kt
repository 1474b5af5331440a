/*
 * Copies facts about the serving adapter into the Bundle on an AdInstanceInfo. The facts come
 * either from a Google Mobile Ads ResponseInfo or from a bidding winner's class name. Both helpers
 * return without effect when a required input is missing.
 */
package p.haeg.adnetwork

import android.os.Bundle
import com.google.android.gms.ads.ResponseInfo

/**
 * Carries what a Google Mobile Ads response says about the adapter that served the ad onto the
 * ad's info, as MaxAdHelper does for MAX: its credentials, and the winning adapter's class.
 */
object AdResponseParser {

    /**
     * The credentials of the adapter that served the ad (an answer without error whose class is
     * the mediation adapter's) become the info's bundle.
     */
    @JvmStatic
    fun forwardAdapterCredentials(responseInfo: ResponseInfo?, adData: AdInstanceInfo?) {
        if (responseInfo == null || adData == null) return
        runSafely {
            // The first response meeting both conditions is used. If none matches, or the match
            // has no credentials, the existing bundle is left untouched.
            responseInfo.adapterResponses.firstOrNull {
                it.adError == null && it.adapterClassName == responseInfo.mediationAdapterClassName
            }?.credentials?.let { adData.bundle = it }
        }
    }

    /**
     * The winning adapter's class is kept in the bundle under "adapter_class", where the MAX path
     * finds it too.
     */
    @JvmStatic
    fun forwardBiddingWinner(ad: Any?, adData: AdInstanceInfo?, adapterClassName: String?) {
        // A null ad or info, or a null or empty class name, writes nothing.
        if (ad == null || adData == null || adapterClassName.isNullOrEmpty()) return
        // An existing bundle is reused, so keys already in it (such as credentials copied by
        // forwardAdapterCredentials) are kept. A new bundle is created and attached only when none
        // exists.
        val bundle = adData.bundle ?: Bundle().also { adData.bundle = it }
        // Overwrites any earlier value under that key.
        bundle.putString("adapter_class", adapterClassName)
    }
}
