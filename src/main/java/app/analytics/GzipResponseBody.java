/*
 * Wraps an OkHttp response body so reading it gunzips the wrapped stream on the fly, while keeping
 * the wrapped body's content type.
 */
package app.analytics;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public final class GzipResponseBody extends ResponseBody {
    public final ResponseBody body;

    public GzipResponseBody(ResponseBody responseBody) {
        this.body = responseBody;
    }

    @Override // okhttp3.ResponseBody
    public MediaType contentType() {
        return this.body.contentType();
    }

    @Override // okhttp3.ResponseBody
    public long contentLength() {
        // The length is reported as unknown (-1) because the decompressed size can't be known
        // before reading.
        return -1L;
    }

    @Override // okhttp3.ResponseBody
    public BufferedSource source() {
        return Okio.buffer(new GzipSource(this.body.source()));
    }
}
