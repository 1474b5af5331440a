/*
 * Gives the SDK one lazily created entry point for running work on a ThreadDispatcher: on the main
 * thread or in the background, once, after a delay or repeatedly, optionally with a callback.
 * executeOnMain, executeBackground, executeBackgroundWithCallback and scheduleBackground log any
 * Exception or OutOfMemoryError and report it to CrashReporter. post of a Runnable, postDelayed
 * and the two repeating schedules let failures propagate.
 */
package p.haeg.adnetwork;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public static TaskExecutor instance;

    public static final Object lock = new Object();

    public final ThreadDispatcher executor;

    /**
     * Checks once without the lock and again inside it, so only the first creation pays for
     * synchronization.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public TaskExecutor() {
        this.executor = new ThreadDispatcher();
    }

    public ThreadDispatcher getExecutor() {
        return executor;
    }

    public <T> void executeOnMain(ScheduledTask<T> task) {
        try {
            executor.runOnMain(task, null, ThreadType.MAIN);
        } catch (Exception | OutOfMemoryError mex) {
            MibeFenLog.ignore(mex);
            CrashReporter.INSTANCE.reportThrowable(mex, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
    }

    public <T> ScheduledFuture<?> scheduleBackground(ScheduledTask<T> task, long delay, TimeUnit unit) {
        try {
            return executor.scheduleOnce(task, null, delay, unit, ThreadType.BACKGROUND);
        } catch (Exception | OutOfMemoryError mex) {
            MibeFenLog.ignore(mex);
            CrashReporter.INSTANCE.reportThrowable(mex, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
        // Returns null when scheduling fails, so callers must check before cancelling the future.
        return null;

    }

    public <T> void executeBackground(ScheduledTask<T> task) {
        // A null task is ignored here; the other entry points pass theirs on without checking.
        if (task == null) return;
        try {
            executor.runAsync(task, null, ThreadType.BACKGROUND);
        } catch (Exception | OutOfMemoryError mex) {
            MibeFenLog.ignore(mex);
            CrashReporter.INSTANCE.reportThrowable(mex, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
    }

    public void post(Runnable runnable) {
        executor.post(runnable);
    }

    /**
     * RunnableTask is also a ScheduledTask, so the declared type at the call site picks the
     * overload: declared as RunnableTask it runs in the background, declared as ScheduledTask it
     * runs on the main thread.
     */
    public void post(RunnableTask task) {
        executeBackground(task);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        executor.postDelayed(runnable, delayMillis);
    }

    public <T> void executeBackgroundWithCallback(ScheduledTask<T> task, DialogCallback<T> callback) {
        try {
            executor.runAsync(task, callback, ThreadType.BACKGROUND);
        } catch (Exception | OutOfMemoryError mex) {
            MibeFenLog.ignore(mex);
            CrashReporter.INSTANCE.reportThrowable(mex, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
    }

    public <T> void scheduleWithCallback(ScheduledTask<T> task, DialogCallback<T> callback, long interval, TimeUnit unit) {
        executor.scheduleRepeating(task, callback, interval, unit, false, ThreadType.BACKGROUND);
    }

    public <T> void scheduleDelayed(ScheduledTask<T> task, long interval, TimeUnit unit) {
        // Differs from scheduleWithCallback only in passing no callback.
        executor.scheduleRepeating(task, null, interval, unit, false, ThreadType.BACKGROUND);
    }

    /** Runs the task on the main thread, as post does a Runnable. */
    public <T> void post(ScheduledTask<T> task) {
        executeOnMain(task);
    }
}
