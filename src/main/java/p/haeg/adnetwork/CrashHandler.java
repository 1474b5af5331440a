/*
 * Reports each uncaught exception to a listener, then passes it on to the default handler that was
 * installed when this object was constructed.
 */
package p.haeg.adnetwork;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final CrashListener listener;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(CrashListener listener) {
        this.listener = listener;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The listener runs first, so its report happens before the previous handler can end the
        // process.
        listener.onCrashError(e);
        defaultHandler.uncaughtException(t, e);
    }

    public interface CrashListener {
        void onCrashDetected();

        void onCrashError(Throwable throwable);
    }
}
