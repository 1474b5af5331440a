/*
 * Converts a string to Base64, without line wraps, of its UTF-8 GZIP bytes, and back again; any
 * exception is logged and null is returned. isCompressed checks only the text prefix, so a caller
 * can tell a compressed cached value from raw text before choosing decompress.
 */
package app.tracking

import android.util.Base64
import com.game.opsdk.utils.log.OpLogUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * A/B 缓存数据的压缩：GZIP 后转 Base64 存入 SP；失败时返回 null，调用方改存原文
 */
object AbCompressor {
    /** Base64 编码后的 GZIP 数据都以此开头 */
    private const val GZIP_BASE64_PREFIX = "H4sI"

    fun isCompressed(data: String): Boolean = data.startsWith(GZIP_BASE64_PREFIX)

    fun compress(data: String): String? = try {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(data.toByteArray(Charsets.UTF_8)) }
        Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    } catch (e: Exception) {
        OpLogUtil.e("AbCompressor", "compress failed", e)
        null
    }

    fun decompress(data: String): String? = try {
        // Both sides use NO_WRAP; input that is not Base64 or not GZIP throws and comes back as
        // null.
        GZIPInputStream(ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP))).use {
            it.readBytes().toString(Charsets.UTF_8)
        }
    } catch (e: Exception) {
        OpLogUtil.e("AbCompressor", "decompress failed", e)
        null
    }
}
