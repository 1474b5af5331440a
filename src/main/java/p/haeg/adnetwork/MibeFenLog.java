/*
 * Routes SDK log messages through a java.util.logging Logger to Android's Log.println under one
 * fixed tag. The static block runs once per class load. It turns off parent handlers so the root
 * logger prints nothing twice, lets the logger pass every level, and lets the handler drop
 * anything below FINE. It also registers the logger and attaches the handler only if it is not
 * already present. The ignore methods are no-op sinks for caught exceptions.
 */
package p.haeg.adnetwork;

import android.util.Log;

import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class is used to log a message to the console.
 * It uses java.util.logging to log the message and prints it with
 * {@link Log#println(int, String, String)}.
 */
public final class MibeFenLog {

    private static final String BASE_LOG_PREFIX = "[MibeFenSDK]";
    public static final Logger logger = Logger.getLogger("com.mibefen.sdk");
    public static final LogHandler logHandler = new LogHandler();

    static {
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        // FINER and FINEST records are dropped here, even though LogHandler maps them to VERBOSE.
        logHandler.setLevel(Level.FINE);
        LogManager.getLogManager().addLogger(logger);
        addHandlerOnce(logger, logHandler);
    }

    public static void error(String message) {
        error(message, null);
    }

    public static void warn(String message) {
        warn(message, null);
    }

    public static void error(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }

    public static void warn(String message, Throwable throwable) {
        logger.log(Level.WARNING, message, throwable);
    }

    public static void info(String message) {
        info(message, null);
    }

    public static void info(String message, Throwable throwable) {
        // Uses CONFIG, which LogHandler maps to Log.DEBUG rather than Log.INFO.
        logger.log(Level.CONFIG, message, throwable);
    }

    public static void addHandlerOnce(Logger logger, Handler handler){
        Handler[] handlers = logger.getHandlers();
        for (Handler h : handlers) {
            // Handler does not override equals, so this is an identity check against the same
            // instance.
            if (h.equals(handler)) {
                return;
            }
        }
        logger.addHandler(handler);
    }

    public static final class LogHandler extends Handler {

        /**
         * Keys are the static Level constants, which stay reachable, so the weak entries are not
         * dropped.
         */
        public static final WeakHashMap<Level, Integer> levelPriorities = new WeakHashMap<>(7);

        static {
            levelPriorities.put(Level.FINEST, Log.VERBOSE);
            levelPriorities.put(Level.FINER, Log.VERBOSE);
            levelPriorities.put(Level.FINE, Log.VERBOSE);
            levelPriorities.put(Level.CONFIG, Log.DEBUG);
            levelPriorities.put(Level.INFO,Log.INFO);
            levelPriorities.put(Level.WARNING, Log.WARN);
            levelPriorities.put(Level.SEVERE, Log.ERROR);
        }

        public LogHandler() {
        }

        @Override
        public void publish(LogRecord record) {
            if (isLoggable(record)) {
                // Levels missing from the table, such as custom ones, fall back to VERBOSE.
                int priority = levelPriorities.containsKey(record.getLevel()) ? levelPriorities.get(record.getLevel()) : Log.VERBOSE;
                // The raw message is used with no Formatter or parameter substitution; the newline
                // separates it from the stack trace.
                String msg = record.getMessage() + "\n";
                Throwable throwable = record.getThrown();
                if (throwable != null) {
                    msg += Log.getStackTraceString(throwable);
                }
                Log.println(priority, BASE_LOG_PREFIX, msg);
            }
        }

        @Override
        public void flush() {
            // no-op
        }

        @Override
        public void close() {
            // no-op
        }
    }

    public static void ignore(Throwable t) {

    }

    public static void ignore(Exception t) {

    }
}
