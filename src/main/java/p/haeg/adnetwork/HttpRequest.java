/*
 * Describes one HTTP call: its method, URL, optional JSON body, headers, an enabled flag and a
 * response callback. Construction always installs form-urlencoded and gzip headers and enables the
 * request. Callers can then merge in more headers, read the body as a JSON string or as a query
 * string, and drop the callback with clearListener.
 */
package p.haeg.adnetwork;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class HttpRequest<T> {

    public final String url;
    public final HttpMethod method;
    public JsonBuilder body;
    public boolean active = true;
    public Map<String, String> headers;

    public ResponseCallback<T> listener;

    public HttpRequest(HttpMethod method, String url, ResponseCallback<T> listener) {
        // No body is passed, so getBodyString returns null for requests built this way.
        this(method, url, null, listener);
    }

    public HttpRequest(HttpMethod method, String url, JsonBuilder body, ResponseCallback<T> listener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
        // setDefaultHeaders creates a new map, so calling it again later discards any headers
        // merged in with addHeaders.
        this.setDefaultHeaders();
    }

    public void addHeaders(final Map<String,String> newHeaders, boolean replace){
        // putAll overwrites entries with the same key; for example, passing a "Content-type" entry
        // replaces the default one.
        this.headers.putAll(newHeaders);
        this.active = replace;
    }

    public Map<String,String> getHeaders(){
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getMethodName() {
        return method.toString();
    }

    public String getBodyString() {
        if (body != null) {
            return body.toString();
        }
        return null;
    }

    /**
     * Unlike getBodyString, this turns the body's JSON object into a query string through
     * JsonUtils.
     */
    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        return JsonUtils.buildQueryString(body.getJsonObject());
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return active;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpRequest<?> that = (HttpRequest<?>) o;
        // active is left out of equals and hashCode, so requests that differ only in their enabled
        // state compare equal. Both methods use the same five fields, which keeps them consistent.
        return method == that.method &&
                Objects.equals(url, that.url) &&
                Objects.equals(headers, that.headers) &&
                Objects.equals(body, that.body) &&
                Objects.equals(listener, that.listener);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, url, headers, body, listener);
    }


    public void clearListener() {
        listener = null;
    }

    public ResponseCallback<T> getListener() {
        return listener;
    }

    public final void setDefaultHeaders(){
        this.headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Content-Encoding", "gzip");
        this.active = true;
    }
}
