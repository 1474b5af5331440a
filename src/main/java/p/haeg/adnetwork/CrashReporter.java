/*
 * Singleton that stores exception stack traces in local storage and later sends them as analytics
 * events. An exception whose root cause has a frame from the SDK's own packages goes through
 * shouldReport, which skips IO exceptions and recent repeats and stores the trace under its key.
 * Other exceptions are stored under the app crash key. reportCrashes then sends whatever is stored
 * under both crash keys.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.MibeFen;

import java.io.IOException;

public enum CrashReporter {
    INSTANCE;

    public boolean handleException(Exception e) {
        // Returns true only for an exception from the SDK packages that passes shouldReport. Any
        // other exception is stored asynchronously and returns false.
        if (!isAppCrash(e)) {
            LocalStorage.getInstance().putStringAsync("saved_a_crash", AdUtils.stackTraceToString(e));
            return false;
        } else {
            return shouldReport(e, "saved_exception_crash");
        }
    }

    public void reportThrowable(Throwable e, String prefKey, ErrorReason errorReason, String eventName, AdContextHolder adParams) {
        // Wraps the Throwable so it can take the Exception-based path.
        reportException(new Exception(e), prefKey, errorReason, eventName, adParams);
    }

    public void reportException(Exception e, String prefKey, ErrorReason errorReason, String eventName, AdContextHolder adParams) {
        if (!shouldReport(e, prefKey)) return;
        sendReport(prefKey, errorReason, eventName, adParams);
    }

    public void reportCrashes(AdContextHolder adParam) {
        sendReport("saved_exception_crash", ErrorReason.SDK_CRASH, "crash", adParam);
        sendReport("saved_a_crash", ErrorReason.APP_CRASH, "app_crash", adParam);
    }

    public final boolean isAppCrash(Throwable e) {
        Throwable r = e;
        int index = 0;
        final int maxThrowableCount = 20;
        // Follows getCause for at most 20 levels and stops at a null or self-referencing cause, so
        // only the deepest cause's frames are checked. Example: A caused by B caused by C checks
        // the frames of C.
        while (index < maxThrowableCount) {
            Throwable p = r.getCause();
            if (p != null && p != r) {
                index++;
                r = p;
            } else {
                break;
            }
        }

        final StackTraceElement[] stackTraceElements = r.getStackTrace();
        if (stackTraceElements == null) return false;

        for (StackTraceElement stackTraceElement : stackTraceElements) {
            final String className = stackTraceElement.getClassName();
            if (
                    className.startsWith("p.haeg.w")
                            || className.startsWith("com.mibefen")
            ) {
                return true;
            }
        }
        return false;
    }

    public final boolean shouldReport(Exception exception, String prefKey) {
        // IO exceptions are never stored or reported.
        if (isIoException(exception)) return false;
        String stackTrace = AdUtils.stackTraceToString(exception);
        if (shouldSendReport(prefKey, stackTrace)) {
            LocalStorage.getInstance().putStringSafely(prefKey, stackTrace);
            return true;
        }
        return false;
    }

    public final boolean shouldSendReport(String prefKey, String stackTrace) {
        String lastStack = LocalStorage.getInstance().getString(prefKey + "_last", null);
        // A trace counts as a repeat when it contains the stored last trace. A repeat is reported
        // again only after more than 86400000 ms (24 hours), so one last seen an hour ago is
        // dropped.
        if (lastStack != null && stackTrace.contains(lastStack)) {
            long lastTime = LocalStorage.getInstance().getLong(prefKey + "_last_time", 0L);
            return System.currentTimeMillis() - lastTime > 86400000L;
        }
        return true;
    }

    public final boolean isIoException(Exception exception) {
        return exception instanceof IOException;
    }

    public final void sendReport(String prefKey, ErrorReason reason, String eventName, AdContextHolder adParams) {
        if (MibeFen.getContext() == null) return;
        String stackTrace = LocalStorage.getInstance().getString(prefKey, null);
        // Crash reasons need a stored trace; other reasons go ahead even when the trace is null.
        if (stackTrace == null && (reason == ErrorReason.SDK_CRASH || reason == ErrorReason.APP_CRASH))
            return;
        if (reason == ErrorReason.SDK_EXCEPTION) {
            // For SDK exceptions, the ad reference store's text is put in front of the event name.
            eventName = AdSdkManager.INSTANCE.getAdReferenceStore().toString() + "\n" + eventName;
        }
        if (adParams == null) {
            adParams = new AdContextHolder("", null);
        }
        // The trace is cut to its first 5000 characters before it is attached.
        adParams.setAdData(AdUtils.safeSubstring(stackTrace, 0, 5000));
        AnalyticsReporter.logEventInternal(prefKey, reason, eventName, "", adParams);
    }
}
