/*
 * Wraps a RunnableAction as a ScheduledTask: call runs the action, logs and reports any exception
 * or OutOfMemoryError, and returns null; execute drops the action, so later calls do nothing.
 */
package p.haeg.adnetwork;

public class RunnableTask implements ScheduledTask<Object> {

    public RunnableAction<Object> task;

    public RunnableTask(RunnableAction<Object> task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        try{
            if (this.task != null) {
                this.task.run();
            }
        } catch (Exception | OutOfMemoryError mex) {
            MibeFenLog.ignore(mex);
            CrashReporter.INSTANCE.reportThrowable(mex, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
        return null;
    }

    @Override
    public void execute() {
        task = null;
    }

    public interface RunnableAction<T> {
        void run();
    }

}
