/*
 * Runs ScheduledTask work on a thread pool, a scheduled pool or the main looper, and passes
 * results to a DialogCallback on the main thread or on a dedicated background looper thread. The
 * constructor starts that looper thread, which sets backgroundHandler once its Looper is prepared.
 * Until then, deliverResult sends BACKGROUND results to the main thread and logs an analytics
 * event. runAsync and runOnMain call the task's execute() after call(); the two scheduling methods
 * call only call().
 */
package p.haeg.adnetwork;

import android.os.Looper;

import com.mibefen.sdk.engine.MibeFen;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadDispatcher {

    /**
     * Because the work queue is unbounded, tasks wait in the queue once corePoolSize threads are
     * busy, rather than extra threads being added up to maximumPoolSize.
     */
    public final ThreadPoolExecutor executor;
    public final ScheduledExecutorService scheduler;
    public final MainThreadPoster mainHandler = new MainThreadPoster(Looper.getMainLooper());
    /**
     * Null until the looper thread has prepared its Looper; deliverResult checks for this.
     */
    public MainThreadPoster backgroundHandler;
    /**
     * Each instance gets its own thread. Looper.loop blocks for the life of the thread and
     * processes whatever backgroundHandler posts.
     */
    public final Thread looperThread = new Thread(new SafeRunnable(() -> {
        Looper.prepare();
        if (Looper.myLooper() != null) {
            backgroundHandler = new MainThreadPoster(Looper.myLooper());
            Looper.loop();
        }
    }));


    public ThreadDispatcher() {
        this(10, 20, true, 10);
    }

    public ThreadDispatcher(int corePoolSize, int maximumPoolSize, boolean allowCoreThreadTimeOut, int scheduledThreads) {
        // The boolean only chooses the keep-alive time, 1 second or 0. The default constructor
        // gives 10 core threads, at most 20, and a 1-second keep-alive.
        this.executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                allowCoreThreadTimeOut ? 1L : 0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
        this.scheduler = Executors.newScheduledThreadPool(scheduledThreads);
        if (!looperThread.isAlive()) {
            looperThread.start();
        }
    }

    /**
     * Runs the task, passes its result to the callback if any, and always runs the task's completion hook.
     */
    public static <R> R invokeTask(
            ScheduledTask<R> task,
            DialogCallback<R> callback
    ) throws Exception {
        // The callback runs on the calling thread, before execute(). An exception, including one
        // thrown by the callback, is logged and rethrown after execute() runs; an OutOfMemoryError
        // returns null instead.
        R result = null;
        try {
            result = task.call();
            if (callback != null) callback.onResult(result);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            throw e;
        } catch (OutOfMemoryError e) {
            MibeFenLog.ignore(e);
            return null;
        } finally {
            task.execute();
        }
        return result;
    }

    /**
     * Delivers results on the desired thread.
     */
    public final <R> void deliverResult(DialogCallback<R> callback, R result, ThreadType threadType) {
        if (callback == null) return;
        switch (threadType) {
            case MAIN:
                mainHandler.post(() -> callback.onResult(result));
                break;
            case BACKGROUND:
                // If the background looper has not yet published its handler, the result goes to
                // the main thread, and an analytics event records this along with the init state
                // and session length.
                if (backgroundHandler == null) {
                    mainHandler.post(() -> callback.onResult(result));
                    AnalyticsReporter.logEvent(ErrorReason.MAIN_THREAD, "Running on Main Thread. Is Init Done? " + MibeFen.isInitialized() + " Session duration in seconds: " + AppContext.INSTANCE.getSessionDurationSeconds());
                } else {
                    backgroundHandler.post(() -> callback.onResult(result));
                }
                break;
        }
    }

    /**
     * Both helpers post to the main looper only.
     */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Fire-and-forget on background thread, with optional callback.
     */
    public <R> void runAsync(
            ScheduledTask<R> task,
            DialogCallback<R> callback,
            ThreadType threadType
    ) {
        // invokeTask gets a null callback, so the callback runs only through deliverResult on the
        // requested thread. If the task fails, the callback still runs, with null.
        executor.execute(() -> {
            R result = null;
            try {
                result = invokeTask(task, null);
            } catch (Exception | OutOfMemoryError e) {
                CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
            }
            deliverResult(callback, result, threadType);
        });
    }

    /**
     * Executes on the main thread; the callback runs on the requested thread.
     */
    public <R> void runOnMain(
            ScheduledTask<R> task,
            DialogCallback<R> callback,
            ThreadType threadType
    ) {
        // The task itself runs on the main thread. Failures are logged and reported, execute()
        // still runs, and the callback receives null.
        mainHandler.post(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception | OutOfMemoryError e) {
                MibeFenLog.ignore(e);
                CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);

            } finally {
                task.execute();
            }
            deliverResult(callback, result, threadType);
        });
    }

    /**
     * Schedules the task after the delay, and reschedules it after each run when continuous is set.
     */
    public <R> void scheduleRepeating(
            ScheduledTask<R> task,
            DialogCallback<R> callback,
            long delay,
            TimeUnit unit,
            boolean continuous,
            ThreadType threadType
    ) {
        try {
            // Not fixed-rate: the next run is scheduled only after this run has finished and
            // delivered its result. Runs are therefore spaced by the delay plus the run time; with
            // a 5-second delay and 1-second runs, they start at 5, 11 and 17 seconds. Repeats
            // always deliver on BACKGROUND, whatever threadType the first call used.
            scheduler.schedule(() -> {
                R result = null;
                try {
                    result = task.call();
                } catch (Exception | OutOfMemoryError e) {
                    CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
                    MibeFenLog.ignore(e);
                }
                deliverResult(callback, result, threadType);
                if (continuous) {
                    scheduleRepeating(task, callback, delay, unit, true, ThreadType.BACKGROUND);
                }
            }, delay, unit);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
    }

    /**
     * One-shot scheduled task, with the callback on the requested thread.
     */
    public <R> ScheduledFuture<?> scheduleOnce(
            ScheduledTask<R> task,
            DialogCallback<R> callback,
            long delay,
            TimeUnit unit,
            ThreadType threadType
    ) {
        // The returned future lets the caller cancel the task before it runs. An OutOfMemoryError
        // is logged but not reported, and the callback then receives null.
        return scheduler.schedule(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
                MibeFenLog.ignore(e);
            } catch (OutOfMemoryError e) {
                MibeFenLog.ignore(e);
            }
            deliverResult(callback, result, threadType);
        }, delay, unit);
    }
}
