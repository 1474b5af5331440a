// Stand-in for Moloco SDK class NativeAd: a native ad's assets.
package com.moloco.sdk.publisher

import android.net.Uri

open class NativeAd(val adUnitId: String, val assets: Assets?) {
    /** A native ad's texts, rating and images. */
    class Assets(
        val title: String?,
        val description: String?,
        val sponsorText: String?,
        val callToActionText: String?,
        val rating: Float?,
        val iconUri: Uri?,
        val mainImageUri: Uri?,
    )
}
