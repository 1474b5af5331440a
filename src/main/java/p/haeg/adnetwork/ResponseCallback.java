/*
 * Generic over the parsed response type; ReportRequest4 implements it to turn each outcome into a
 * ResultCode for its own callback.
 */
package p.haeg.adnetwork;

/**
 * Hears the end of one of the engine's HTTP requests: the raw body, the address and the parsed
 * value on success; the address, status code and message on failure.
 */
public interface ResponseCallback<T> {
    void onSuccess(String rawResponse, String url, T response);

    void onFailure(String url, int code, String message);
}
