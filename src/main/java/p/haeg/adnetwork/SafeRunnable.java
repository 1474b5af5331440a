/*
 * Runs the wrapped task and reports any Exception or OutOfMemoryError to CrashReporter, except
 * IllegalStateException. Every other Throwable is swallowed without a report, and r is cleared
 * afterwards so the task is not held once it has run.
 */
package p.haeg.adnetwork;

public class SafeRunnable implements Runnable {

    public Runnable r;

    public SafeRunnable(Runnable run) {
        r = run;
    }

    @Override
    public void run() {
        try {
            r.run();
        } catch (Exception | OutOfMemoryError e) {
            if (!(e instanceof IllegalStateException)) {
                CrashReporter.INSTANCE.reportThrowable(
                    e,
                    "saved_exception",
                    ErrorReason.SDK_EXCEPTION,
                    "exception",
                    null
                );
            }
        } catch (Throwable ignored) {
        } finally {
            r = null;
        }
    }

}
