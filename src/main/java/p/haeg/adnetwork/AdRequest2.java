package p.haeg.adnetwork;

import java.util.UUID;

import kotlin.jvm.functions.Function1;

public abstract class AdRequest2<T> {

    public final AdContextHolder owner;
    /**
     * A new random id for each request; volatile so other threads see its latest value.
     */
    public volatile UUID requestId = UUID.randomUUID();
    public ResultCallback2<T> callback;
    public HttpRequest<T> adLoader;
    public Class<T> responseClass;

    public int failureCount = 0;

    public UUID getRequestId() {
        return requestId;
    }

    public abstract HttpRequest<T> buildRequest();

    public abstract Class<T> getResponseClass();

    /** Turns the response body into the response value; null leaves the value unset. */
    public Function1<String, T> getParser() {
        return null;
    }

    /** Whether the request may go out before the engine has initialized (config requests do). */
    public abstract boolean isForceSend();

    /** The request to send, built once and again after its release (which drops its listener). */
    public HttpRequest<T> getRequest() {
        if (adLoader == null || adLoader.getListener() == null) {
            adLoader = buildRequest();
        }
        return adLoader;
    }

    public AdRequest2(AdContextHolder owner, Class<T> responseClass, ResultCallback2<T> callback) {
        this.owner = owner;
        this.callback = callback;
        this.responseClass = responseClass;
    }

    public void incrementFailureCount() {
        failureCount++;
    }

    public boolean canRetry() {
        // Up to 3 failures allow a retry; the third failure stops it.
        return failureCount < 3;
    }

    public void releaseOwner() {
        if (owner != null) {
            owner.release();
        }
    }
    public void releaseLoader() {
        if (adLoader != null) {
            adLoader.clearListener();
        }
        // The callback is dropped so no result is delivered after release.
        callback = null;
    }

    public boolean hasFewFailures() {
        return failureCount <= 1;
    }

    public boolean hasFailed() {
        return failureCount > 0;
    }
}
