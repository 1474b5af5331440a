/*
 * Runs one HttpRequest as a scheduled task and turns the reply into a ParsedResponse. call rejects
 * a body at or above REQUEST_LIMIT characters with a synthetic 413 before any network use.
 * Otherwise sendRequest opens an HttpURLConnection, applies timeouts and headers, gzips any body
 * in chunked mode, and reads the success or error stream into a string. That string is wrapped
 * with the response type, parser and listener. Caught exceptions are reported to CrashReporter,
 * and an opened connection is disconnected on every path. Equality uses the request and response
 * type, not the parser.
 */
package p.haeg.adnetwork;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;


import kotlin.jvm.functions.Function1;

public class HttpRequest2<T> implements ScheduledTask<ParsedResponse<T>> {
    /**
     * Read once when the class loads; the default 400 * 1024 = 409600 is compared with the body's
     * char count, not its byte count.
     */
    public static final int REQUEST_LIMIT = AppConfig.instance.getSdkConfigHolder().getInt("req_limit", 400 * 1024);

    private final HttpRequest<T> request;
    private final Class<T> responseType;
    private final Function1<String, T> parser;

    public HttpRequest2(HttpRequest<T> request, Class<T> responseType, Function1<String, T> parser) {
        this.request = request;
        this.responseType = responseType;
        this.parser = parser;
    }

    @Override
    public void execute() {
    }

    @Override
    public ParsedResponse<T> call() throws Exception {
        String bodyString = request.getBodyString();
        // With the default limit, a body of exactly 409600 chars is already refused; a null body
        // always goes on to sendRequest.
        if (bodyString != null && bodyString.length() >= REQUEST_LIMIT) {
            return new ParsedResponse<>(
                    HttpURLConnection.HTTP_ENTITY_TOO_LARGE, //413
                    null,
                    null,
                    parser,
                    request.getListener()
            );
        }
        // The raw body is passed on; sendRequest sends the request's encoded body instead when the
        // request is enabled.
        return sendRequest(bodyString);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpRequest2<?> that = (HttpRequest2<?>) o;
        return request.equals(that.request) && Objects.equals(responseType, that.responseType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(request, responseType);
    }

    public final ParsedResponse<T> sendRequest(String body) {
        HttpURLConnection urlConnection = null;
        // Stays set when only the parsing of an already received response fails
        ParsedResponse<T> parsedResponse = null;
        try {
            // A missing request, URL or method throws straight into the catch below, giving a
            // crash report and a null result.
            if (request == null || request.getUrl() == null || request.getMethod() == null) {
                throw new Exception();
            }

            URL url = new URL(EndPointRequests.resolve(request.getUrl()));
            urlConnection = (HttpURLConnection) url.openConnection();

            // The same 30-second limit applies to connecting and to each read.
            int connectionTimeoutMilliseconds = 30000;
            urlConnection.setConnectTimeout(connectionTimeoutMilliseconds);
            urlConnection.setReadTimeout(connectionTimeoutMilliseconds);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod(request.getMethodName());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (body != null) {
                urlConnection.setDoOutput(true);
                // Chunked mode with the default chunk size lets the body stream without a known
                // content length (only a request with a body streams; a GET has none to send).
                urlConnection.setChunkedStreamingMode(0);

                try (
                        OutputStream os = new DataOutputStream(
                                urlConnection.getOutputStream()
                        );
                        OutputStream gos = new GZIPOutputStream(os)
                ) {
                    // Bytes are gzip-compressed on the way out; an enabled request sends its
                    // encoded body, otherwise the given body, both converted with the platform
                    // default charset.
                    gos.write(
                            request.isEnabled() ? request.getEncodedBody().getBytes() : body.getBytes()
                    );
                    // Leaving the try-with-resources finishes the gzip trailer and closes the
                    // output stream before connect and the response read.
                    gos.flush();
                }
            }

            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // A 2xx code reads the normal stream; any other code reads the error stream, which may be
            // null and then throws.
            String responseString = responseCode >= 200 && responseCode < 300
                    ? readStream(urlConnection.getInputStream())
                    : readStream(urlConnection.getErrorStream());

            parsedResponse = new ParsedResponse<>(
                    responseCode,
                    responseString,
                    responseType,
                    parser,
                    request.getListener()
            );

            // The returned value is discarded; the call only matters for what getValue does when a
            // type is set, and anything it throws lands in the catch below.
            if (parsedResponse.hasType()) {
                parsedResponse.getValue();
            }

            return parsedResponse;
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(
                    e,
                    "saved_exception",
                    ErrorReason.SDK_EXCEPTION,
                    "exception",
                    null
            );
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
            // only logged, not sent to CrashReporter.
            MibeFenLog.ignore(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached only after a caught throwable: null if it came before the response was built,
        // otherwise that response.
        return parsedResponse;
    }

    public final String readStream(InputStream readStream) {
        // Lines are joined with no separator, so a body of "a", newline, "b" becomes "ab".
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            // A null stream, such as an absent error body, makes the InputStreamReader constructor
            // throw NullPointerException; that is not an IOException, so it propagates to
            // sendRequest's catch.
            reader = new BufferedReader(new InputStreamReader(readStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            MibeFenLog.ignore(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                MibeFenLog.ignore(e);
            }
        }

        return buffer.toString();
    }
}
