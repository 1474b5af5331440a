/*
 * Posts runnables to a Handler bound to the looper given at construction, either at once or after
 * a delay, wrapping each one in a SafeRunnable first. A failure to post is logged and returns
 * false instead of propagating.
 */
package p.haeg.adnetwork;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    public final Handler handler;

    public MainThreadPoster(Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(Runnable runnable) {
        try {
            Runnable r = new SafeRunnable(runnable);
            return handler.post(r);
        } catch (Exception exception) {
            MibeFenLog.ignore(exception);
            CrashReporter.INSTANCE.reportException(exception, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
            return false;
        } catch (NoClassDefFoundError | OutOfMemoryError error) {
            MibeFenLog.ignore(error);
            return false;
        }
    }

    /**
     * The delay is measured on the looper's uptime clock. A true result means the message was
     * queued, not that it has run.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        try {
            Runnable r = new SafeRunnable(runnable);
            return handler.postDelayed(r, delayMillis);
        } catch (Exception exception) {
            MibeFenLog.ignore(exception);
            CrashReporter.INSTANCE.reportException(exception, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
            return false;
        } catch (NoClassDefFoundError | OutOfMemoryError error) {
            MibeFenLog.ignore(error);
            return false;
        }
    }


}
