package p.haeg.adnetwork

import android.util.Base64
import java.nio.charset.StandardCharsets

object ContentDecoder {

    private val chartboostActivities: List<String> = listOf(
        "com.chartboost.sdk.view.CBImpressionActivity",
        "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity",
        "com.chartboost.sdk.view.FullscreenAdActivity"
    )

    fun getChartboostActivities(): List<String> = chartboostActivities

    /** The app id the app started Chartboost with: the SDK keeps it to itself, so none is read. */
    fun getApplicationId(): String? = null

    /**
     * A null or unrecognised codeType yields null. An empty one returns the content unchanged.
     */
    fun decodeContent(codeType: String?, content: String): String? {
        return when (codeType) {
            "base64" -> decodeBase64(content)
            "" -> content
            else -> null
        }
    }

    fun decodeBase64(data: String): String {
        // DEFAULT expects the standard padded alphabet; malformed input throws
        // IllegalArgumentException. The decoded bytes are read as UTF-8.
        val decodedBytes = Base64.decode(data, Base64.DEFAULT)
        return String(decodedBytes, StandardCharsets.UTF_8)
    }

}
