/*
 * Wraps a web-view ValueCallback so it runs at most once and its exceptions do not escape.
 * Exceptions are logged and sent to CrashReporter, while OutOfMemoryError is only logged. The
 * finally block drops the delegate, so later calls do nothing.
 */
package p.haeg.adnetwork;

import android.webkit.ValueCallback;

public class SafeValueCallback<T> implements ValueCallback<T> {

    public ValueCallback<T> callback;

    public SafeValueCallback(ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        try {
            // Read once into a local variable so the null check and the call use the same
            // reference.
            ValueCallback<T> callback = this.callback;
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        } catch (Exception error) {
            MibeFenLog.ignore(error);
            CrashReporter.INSTANCE.reportException(error, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError error) {
            MibeFenLog.ignore(error);
        } finally {
            this.callback = null;
        }
    }
}
