/*
 * Runs a task as a ScheduledTask. Any Exception or OutOfMemoryError is logged, reported to
 * CrashReporter and turned into a null result.
 */
package p.haeg.adnetwork;

public class SafeCallable<T> implements ScheduledTask<T> {
    public Task<T> task;

    public SafeCallable(Task<T> task) {
        this.task = task;
    }

    @Override
    public void execute() {
        // Once execute has run, call returns null without running the task.
        task = null;
    }

    @Override
    public T call() throws Exception {
        try {
            if (task != null) {
                return task.run();
            } else {
                return null;
            }
        } catch (Exception | OutOfMemoryError throwable) {
            MibeFenLog.ignore(throwable);
            CrashReporter.INSTANCE.reportThrowable(throwable, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
            return null;
        }
    }

    public interface Task<T> {
        T run();
    }
}
