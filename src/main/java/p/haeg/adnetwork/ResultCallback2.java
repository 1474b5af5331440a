/*
 * Callback that delivers a result code, a message and a typed result in one call.
 */
package p.haeg.adnetwork;

public interface ResultCallback2<T> {
    void onResult(ResultCode resultCode, String message, T result);
}
