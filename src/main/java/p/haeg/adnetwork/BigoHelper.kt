/*
 * Reports the MAX bid response of a Bigo ad to analytics, decoding it first when that works.
 * sendBiddingData fetches the response for the ad's format and tries decryptBiddingData on it. It
 * then logs the usable text and the format under BIGO_ADS_IMPL_MISSING. decryptBiddingData turns
 * hex into bytes with hexToBytes, AES/CBC-decrypts them and gunzips the result.
 */
package p.haeg.adnetwork

import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object BigoHelper {
    fun sendBiddingData(adNetworkParams: AdNetworkParams) {
        val maxBiddingData = MaxAdHelper.getBidResponseForFormat(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData.adFormat
        )

        val decryptedMaxBiddingData = decryptBiddingData(maxBiddingData ?: "")

        // Falls back to the raw response when decoding yields blank text, for example when it is
        // not encrypted hex; that raw value may be null.
        val biddingData = if (decryptedMaxBiddingData.isNotBlank()) decryptedMaxBiddingData
        else maxBiddingData

        val json = JSONObject().apply {
            put("biddingData", biddingData)
            put("adFormat", adNetworkParams.mediatorExtraData.adFormat)
        }

        AnalyticsReporter.logEvent(ErrorReason.BIGO_ADS_IMPL_MISSING, json.toString())
    }

    // Converts a hex string into its bytes
    private fun hexToBytes(key: String): ByteArray {
        // Two hex digits make one byte: "1F" gives (1 shl 4) or 15 = 31; with an odd length the
        // last digit is dropped.
        val len = key.uppercase(Locale.getDefault()).length / 2
        val hexChars = key.uppercase(Locale.getDefault()).toCharArray()
        val bytes = ByteArray(len)
        for (i in 0 until len) {
            bytes[i] = (("0123456789ABCDEF".indexOf(hexChars[i * 2]) shl 4)
                    or "0123456789ABCDEF".indexOf(hexChars[i * 2 + 1])).toByte()
        }
        return bytes
    }

    // AES/CBC-decrypts hex-encoded data and gunzips it; returns an empty string on failure
    fun decryptBiddingData(encoded: String): String {
        val pEnc = hexToBytes(encoded)
        val key = hexToBytes("REPLACE_WITH_32_HEX_CHAR_AES_KEY")
        val signKey = SecretKeySpec(key, "AES")
        val iv = ByteArray(16)
        for (i in 0..15) {
            iv[i] = 0
        }
        val ivSpec = IvParameterSpec(iv)
        // Any exception from cipher setup, decryption, padding or gunzip yields "", which
        // sendBiddingData treats as a cue to log the raw response.
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, signKey, ivSpec)
            val decryptedBytes = cipher.doFinal(pEnc)
            String(AdUtils.gunzip(decryptedBytes))
        } catch (_: Exception) {
            ""
        }
    }

    /** The JSON object in the text, from its first '{' to its last '}'; empty when it holds none. */
    fun extractJson(text: String): String {
        val start = text.indexOf('{')
        val end = text.lastIndexOf('}')
        // Example: "x{a}y" gives start 1 and end 3, so "{a}"; a last '}' placed before the first
        // '{' also yields "".
        return if (start in 0 until end) text.substring(start, end + 1) else ""
    }
}
