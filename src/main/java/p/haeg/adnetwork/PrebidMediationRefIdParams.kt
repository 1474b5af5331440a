/*
 * Holds the cache setting for three Prebid mediation ad objects: a web view, an Android dialog and
 * an ExoPlayer. Each setting defaults to UNCACHEABLE. Equality and hashing cover all three fields,
 * so two instances with the same settings match as map keys.
 */
package p.haeg.adnetwork

class PrebidMediationRefIdParams(
    val webView: AdObjectType = AdObjectType.UNCACHEABLE,
    val androidDialog: AdObjectType = AdObjectType.UNCACHEABLE,
    val exoPlayer: AdObjectType = AdObjectType.UNCACHEABLE
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrebidMediationRefIdParams) return false

        if (webView != other.webView) return false
        if (androidDialog != other.androidDialog) return false
        if (exoPlayer != other.exoPlayer) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash combines the fields in order with the usual 31 multiplier, which keeps it
        // consistent with equals.
        var result = webView.hashCode()
        result = 31 * result + androidDialog.hashCode()
        result = 31 * result + exoPlayer.hashCode()
        return result
    }

    override fun toString(): String {
        return "PrebidMediationRefIdParams(" +
                "webView=$webView, " +
                "androidDialog=$androidDialog, " +
                "exoPlayer=$exoPlayer" +
                ")"
    }
}
