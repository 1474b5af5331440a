// Stand-in for Moloco SDK enum AdFormatType: the format of an ad.
package com.moloco.sdk.publisher

enum class AdFormatType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE,
}
