/*
 * Runs a background thread that notices when the main looper stops handling messages for too long
 * and reports it. Each loop posts the ticker to the main thread only when tick is zero, sleeps for
 * the interval, then checks whether the ticker ran and reset tick. If tick is still nonzero and
 * nothing has been reported yet, the delay policy can extend the wait before an AnrException is
 * built and passed to the listener. The volatile tick and reported fields are the state shared
 * between this thread and the main thread.
 */
package p.haeg.adnetwork;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

public class AnrWatchDog extends Thread {

    /**
     * Rethrows the captured AnrException, so with no listener set the exception propagates out of
     * run and ends the watchdog thread.
     */
    public static final AnrListener DEFAULT_EXCEPTION_HANDLER = error -> {
        throw error;
    };

    /**
     * Returning 0 means no extra wait, so a report is made on the first check that finds tick not
     * reset.
     */
    public static final DelayPolicy DEFAULT_DELAY_POLICY = (elapsed) -> 0;

    public static final InterruptHandler DEFAULT_INTERRUPT_HANDLER = ignored -> {
        // Do nothing
    };

    public AnrListener anrListener = DEFAULT_EXCEPTION_HANDLER;
    public DelayPolicy delayPolicy = DEFAULT_DELAY_POLICY;
    public InterruptHandler interruptHandler = DEFAULT_INTERRUPT_HANDLER;

    public final int timeoutIntervalMillis;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    public String reportThreadNamePrefix = "MibeFen_Thread";
    public boolean reportAllThreads = false;

    public boolean ignoreDebugger = false;
    /**
     * Milliseconds the main thread has gone without running the ticker; only the ticker sets it
     * back to 0, on the main thread.
     */
    public volatile long tick = 0;
    /**
     * Set after a report or while a debugger is attached, and stays set until the ticker clears
     * it.
     */
    public volatile boolean reported = false;

    public final Runnable ticker = () -> {
        tick = 0;
        reported = false;
    };

    public static AnrWatchDog instance;

    public AnrWatchDog() {
        this(5000);
    }

    public AnrWatchDog(int timeoutIntervalMillis) {
        this.timeoutIntervalMillis = timeoutIntervalMillis;
    }

    public AnrWatchDog setAnrListener(AnrListener listener) {
        if (listener == null) {
            anrListener = DEFAULT_EXCEPTION_HANDLER;
        } else {
            anrListener = listener;
        }
        return this;
    }

    /**
     * Creates and starts one watchdog the first time it is called; later calls, whatever their
     * listener, change nothing.
     */
    public static void startWatchDog(AnrListener listener) {
        if (instance == null) {
            instance = new AnrWatchDog();
            instance.setAnrListener(listener);
            instance.start();
        }
    }

    @Override
    public void run() {
        setName("|ANR-WatchDog|");

        long interval = timeoutIntervalMillis;
        while (!isInterrupted()) {
            // Posting only when tick is 0 keeps at most one ticker queued; while the main thread
            // is blocked tick keeps growing, e.g. 5000 and then 10000 with the default interval.
            boolean needPost = (tick == 0);
            tick += interval;
            if (needPost) {
                uiHandler.post(ticker);
            }

            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                interruptHandler.onInterrupted(e);
                return;
            }

            // tick 0 means the ticker ran during the sleep; reported stops repeat reports for the
            // same stall until the ticker runs again.
            if (tick == 0 || reported) {
                continue;
            }

            // A pause at a breakpoint looks like a stall, so it is marked as reported instead of
            // being sent to the listener.
            if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                reported = true;
                continue;
            }

            // A positive delay becomes the next sleep and postpones the report; the interval goes
            // back to the timeout only after a report.
            interval = delayPolicy.computeDelay(tick);
            if (interval > 0) {
                continue;
            }

            // A non-null prefix captures threads through captureThreads; a null prefix captures
            // only the main thread.
            AnrException anr = reportThreadNamePrefix != null ?
                    AnrException.captureThreads(tick, reportThreadNamePrefix, reportAllThreads)
                    : AnrException.captureMainThread(tick);
            anrListener.onAnr(anr);
            interval = timeoutIntervalMillis;
            reported = true;
        }
    }

    public interface InterruptHandler {
        void onInterrupted(InterruptedException exception);
    }

    public interface DelayPolicy {
        long computeDelay(long tick);
    }

    public interface AnrListener {
        void onAnr(AnrException anr);
    }
}
