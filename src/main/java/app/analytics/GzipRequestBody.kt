/*
 * Wraps another OkHttp request body so its bytes are written through a gzip stream, keeping the
 * wrapped content type.
 */
package app.analytics

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

class GzipRequestBody(private val body: RequestBody) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long {
        // Gzip压缩后长度无法预知，返回-1表示未知
        return -1
    }

    override fun writeTo(sink: BufferedSink) {
        val gzipSink: BufferedSink = GzipSink(sink).buffer()
        body.writeTo(gzipSink)
        // Closing finishes the deflater and writes the gzip trailer.
        gzipSink.close()
    }
}
