package p.haeg.adnetwork;

import android.os.Looper;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/** An exception which indicates an application not responding (aka ANR) state. */
public class AnrException extends Error {
    private static final long serialVersionUID = 1L;
    /** Timeout threshold in milliseconds. */
    public final long timeoutMillis;

    public AnrException(final ThreadSnapshot.ThreadTraceThrowable rootCause, final long timeoutMillis) {
        // The message states the threshold, not the measured time, hence "at least".
        super("Application Not Responding for at least " + timeoutMillis + " ms.", rootCause);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Force-captures stacks of all threads with names starting with {@code threadNamePrefix}
     * (+ main thread) and returns an ANR exception with captured stacks in the causality chain.
     * Threads are organized in descending alphabetical order, followed by the main thread,
     * which becomes the direct cause of the returned exception.
     *
     * @param timeoutMillis a threshold (in milliseconds) before considering main thread ANRed
     * @param threadNamePrefix the prefix of threads to be dumped (excluding the main one)
     * @param captureAlienThreads whether to capture matching threads whose stack is empty
     */
    public static AnrException captureThreads(
        final long timeoutMillis, final String threadNamePrefix, final boolean captureAlienThreads
    ) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        // The order puts other threads in descending name order and the main thread last. Because
        // the chain is built from the last node, the main thread becomes the outermost cause.
        final Map<Thread, StackTraceElement[]> mapping = new TreeMap<>(new Comparator<Thread>() {
            @Override
            public int compare(final Thread left, final Thread right) {
                if (left == right) {
                    return 0;
                } else if (left == mainThread) {
                    return 1;
                } else if (right == mainThread) {
                    return -1;
                } else {
                    return right.getName().compareTo(left.getName());
                }
            }
        });

        for (final Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == mainThread
                || (e.getKey().getName().startsWith(threadNamePrefix)
                    && (captureAlienThreads || (e.getValue().length > 0)))) {
                mapping.put(e.getKey(), e.getValue());
            }
        }
        if (!mapping.containsKey(mainThread)) {
            // The main thread can be absent from getAllStackTraces, so its stack is fetched
            // directly.
            mapping.put(mainThread, mainThread.getStackTrace());
        }

        ThreadSnapshot.ThreadTraceThrowable causality = null;
        for (final Map.Entry<Thread, StackTraceElement[]> entry : mapping.entrySet()) {
            final ThreadSnapshot causalityLink = new ThreadSnapshot(
                describeThread(entry.getKey()), entry.getValue()
            );

            // Each snapshot wraps the previous one. Example: threads B and A, then main, give main
            // -> A -> B.
            causality = causalityLink.new ThreadTraceThrowable(causality);
        }

        return new AnrException(causality, timeoutMillis);
    }

    @Override
    public Throwable fillInStackTrace() {
        // The ANR's own stack is meaningless here, since the cause chain carries the captured
        // thread stacks.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    /**
     * Force-capture main-thread stack and return an ANR exception with the stack under the root.
     *
     * @param timeoutMillis a threshold (in milliseconds) before considering main thread ANRed
     */
    public static AnrException captureMainThread(final long timeoutMillis) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        final StackTraceElement[] stack = mainThread.getStackTrace();
        final ThreadSnapshot link = new ThreadSnapshot(describeThread(mainThread), stack);
        return new AnrException(link.new ThreadTraceThrowable(null), timeoutMillis);
    }

    public static String describeThread(final Thread thread) {
        // Example: "main (state = RUNNABLE)".
        return thread.getName() + " (state = " + thread.getState() + ")";
    }

    public static class ThreadSnapshot implements Serializable {
        public final String threadName;
        public final StackTraceElement[] stackTrace;

        public ThreadSnapshot(final String threadName, final StackTraceElement[] stackTrace) {
            this.threadName = threadName;
            this.stackTrace = stackTrace;
        }

        /**
         * An inner class, so each throwable reads its enclosing snapshot's name and stack.
         */
        public class ThreadTraceThrowable extends Throwable {
            public ThreadTraceThrowable(final ThreadTraceThrowable cause) {
                super(threadName, cause);
            }

            @Override
            public Throwable fillInStackTrace() {
                // Reports the captured stack of the snapshot thread instead of the stack of the
                // thread creating this throwable.
                setStackTrace(stackTrace);
                return this;
            }
        }
    }
}
