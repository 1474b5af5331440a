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

    public abstract Class<T> responseClass();

    public abstract Function1<String, T> responseParser();

    public abstract boolean requiresSession();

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
