/*
 * Wraps an Android Handler so that any Exception or OutOfMemoryError raised while dispatching,
 * handling or sending a message is reported to CrashReporter as SDK_EXCEPTION instead of
 * propagating to the looper or caller.
 */
package p.haeg.adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {

    public SafeHandler(ThreadType type) {
        // Any type other than MAIN uses the calling thread's looper, which is null on a thread
        // without one.
        super(type == ThreadType.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
        // A failed send reports false, the same result the framework gives when a message is not
        // enqueued.
        return false;
    }
}
