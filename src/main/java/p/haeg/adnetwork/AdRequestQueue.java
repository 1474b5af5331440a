/*
 * Holds ad requests that cannot be sent yet, or that failed, and sends them again later.
 * sendRequest and sendRequestSync send at once only when SDK init has succeeded or the request is
 * marked force-send; any other request goes into pendingRequests. A retry task runs every minute
 * on a background thread and copies the queue under the lock. While the app process is in the
 * foreground, it reschedules each request that may be retried and sent, with staggered delays. The
 * response callbacks decide whether a failed request is queued again or dropped, and when its
 * listener and loader are released. All access to the static pendingRequests map goes through the
 * static lock.
 */
package p.haeg.adnetwork;

import android.util.Pair;

import com.mibefen.sdk.engine.MibeFen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AdRequestQueue {
    public static final Object lock = new Object();

    /**
     * Keyed by request id, so queuing the same request twice leaves one entry.
     */
    public static final Map<UUID, AdRequest2<?>> pendingRequests = new HashMap<>();
    public static AdRequestQueue instance;
    public final RunnableTask retryTask = new RunnableTask(() -> {
        // The queue is copied under the lock and walked outside it. Scheduling retries therefore
        // never holds the lock, and enqueue or cancel calls from callbacks cannot change the map
        // while it is being iterated.
        Map<UUID, AdRequest2<?>> adRequestsMap = new HashMap<>();
        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            }
            adRequestsMap = new HashMap<>(pendingRequests);
        }
        // While the process is in the background nothing is sent, and the requests wait for the
        // next sweep.
        if (AdUtils.isProcessForeground(MibeFen.getContext(), AppContext.INSTANCE.getProcessName())) {
            int index = 0;
            for (Map.Entry<UUID, AdRequest2<?>> entry : adRequestsMap.entrySet()) {
                if (entry.getValue().canRetry() && canSendRequest(entry.getValue())) {
                    // The request leaves the queue while its retry is on its way, so that another
                    // sweep does not send it again; a failed retry queues it again.
                    synchronized (lock) {
                        pendingRequests.remove(entry.getKey());
                    }
                    // Delays grow by 250 ms for each request sent, so the first waits 500 ms, the
                    // second 750 ms and the third 1000 ms. Each of these retries runs once and
                    // does not repeat.
                    scheduleRetry(entry.getValue(), 500 + (index * 250L), TimeUnit.MILLISECONDS, false);
                    index++;
                }
            }
        }
    });

    public AdRequestQueue() {
        scheduleRetryTask();
    }

    public <T> void sendRequest(AdRequest2<T> request) {
        // A request that cannot be sent yet is queued, and nothing more happens here.
        if (sendOrQueue(request)) {
            return;
        }
        try {
            Pair<HttpRequest2<T>, DialogCallback<ParsedResponse<T>>> requestPair = createRequestPair(request);
            // Runs the HTTP request on a background thread, and its result goes to the callback
            // from createRequestPair. An exception while building or starting the request is
            // logged and reported but not rethrown, and the request is not queued.
            TaskExecutor.getInstance().getExecutor().runAsync(requestPair.first, requestPair.second, ThreadType.BACKGROUND);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null);
        }
    }

    public <T> void sendRequestSync(AdRequest2<T> request) throws Exception {
        if (sendOrQueue(request)) {
            return;
        }
        Pair<HttpRequest2<T>, DialogCallback<ParsedResponse<T>>> requestPair = createRequestPair(request);
        // Unlike sendRequest, any exception here goes to the caller.
        ThreadDispatcher.invokeTask(requestPair.first, requestPair.second);
    }

    public final <T> boolean sendOrQueue(AdRequest2<T> request) {
        if (!canSendRequest(request)) {
            enqueueRequest(request);
            return true;
        }
        return false;
    }

    public final <T> boolean canSendRequest(AdRequest2<T> request) {
        // The force-send flag lets a request through even before init has succeeded.
        if (AdSdkManager.INSTANCE.getInitState() == InitializationState.InitializationSucceeded) {
            return true;
        }
        return request.isForceSend();
    }

    public static AdRequestQueue getInstance() {
        // Lazy creation with double-checked locking. The first call also starts the repeating
        // retry task through the constructor.
        if (instance == null) {
            synchronized (AdRequestQueue.class) {
                if (instance == null) {
                    instance = new AdRequestQueue();
                }
            }
        }
        return instance;
    }

    public final <T> Pair<HttpRequest2<T>, DialogCallback<ParsedResponse<T>>> createRequestPair(AdRequest2<T> request) {
        HttpRequest<T> currentHttpRequest = request.getRequest();
        HttpRequest2<T> httpRequest = new HttpRequest2<>(currentHttpRequest, request.getResponseClass(), request.getParser());
        // A null response counts as a failure: it is counted, queued again and reported with code
        // 10000. A success is reported, and then the listener and loader are released. A failure
        // response is reported, then either released (when rejected or out of retries) or counted
        // and queued again.
        DialogCallback<ParsedResponse<T>> responseCallback = response -> {
            if (response == null) {
                request.incrementFailureCount();
                enqueueRequest(request);
                currentHttpRequest.getListener().onFailure(currentHttpRequest.getUrl(), 10000, "From some reason no Http Response");
            } else {
                if (response.isSuccess()) {
                    ((ResponseCallback<T>) currentHttpRequest.getListener()).onSuccess(response.getBody(), currentHttpRequest.getUrl(), response.getValue());
                    currentHttpRequest.clearListener();
                    request.releaseLoader();
                } else {
                    currentHttpRequest.getListener().onFailure(currentHttpRequest.getUrl(), response.getStatusCode(), response.getBody());
                    if (response.isRejected() || !request.canRetry()) {
                        currentHttpRequest.clearListener();
                        request.releaseLoader();
                    } else {
                        request.incrementFailureCount();
                        enqueueRequest(request);
                    }
                }
            }
        };
        return new Pair<>(httpRequest, responseCallback);
    }


    /**
     * Releases the owner of every queued request, then runs the retry sweep once right away
     * instead of waiting for the next minute.
     */
    public void flushPendingRequests() {
        synchronized (lock) {
            for (Map.Entry<UUID, AdRequest2<?>> entry : pendingRequests.entrySet()) {
                entry.getValue().releaseOwner();
            }
        }
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(retryTask, schedulingResult -> {
        }, 0L, TimeUnit.MILLISECONDS, false, ThreadType.BACKGROUND);
    }

    public <T> void scheduleRetry(AdRequest2<T> request, long delay, TimeUnit timeUnit, boolean isPeriodic) {
        HttpRequest<T> currentHttpRequest = request.getRequest();
        HttpRequest2<T> scheduledRequest = new HttpRequest2<>(currentHttpRequest, request.getResponseClass(), request.getParser());
        // Same outcomes as the callback in createRequestPair, but each final result also removes
        // the request from the queue through cancelRequest. isPeriodic decides whether the
        // listener and loader are kept for later runs.
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(scheduledRequest, response -> {
            if (response == null) {
                request.incrementFailureCount();
                // Once retries run out, the request leaves the queue; until then it is queued
                // again. The listener is still told of this failure.
                if (!request.canRetry()) {
                    cancelRequest(request.getRequestId());
                } else {
                    enqueueRequest(request);
                }
                currentHttpRequest.getListener().onFailure(currentHttpRequest.getUrl(), 10000, "From some reason no Http Response");
                // A periodic retry, or one with retries left, keeps its listener and loader alive
                // for the next run.
                if (!isPeriodic && !request.canRetry()) {
                    currentHttpRequest.clearListener();
                    request.releaseLoader();
                }
            } else {
                if (response.isSuccess()) {
                    // Success is reported before the request leaves the queue: leaving it releases
                    // the loader, which drops the callback that hears the result.
                    ((ResponseCallback<T>) currentHttpRequest.getListener()).onSuccess(response.getBody(), currentHttpRequest.getUrl(), response.getValue());
                    cancelRequest(request.getRequestId());
                    if (!isPeriodic) {
                        currentHttpRequest.clearListener();
                        request.releaseLoader();
                    }
                } else {
                    currentHttpRequest.getListener().onFailure(currentHttpRequest.getUrl(), response.getStatusCode(), response.getBody());
                    if (response.isRejected() || !request.canRetry()) {
                        if (!isPeriodic) {
                            currentHttpRequest.clearListener();
                            request.releaseLoader();
                        }
                        cancelRequest(request.getRequestId());
                    } else {
                        request.incrementFailureCount();
                        enqueueRequest(request);
                    }
                }
            }
        }, delay, timeUnit, isPeriodic, ThreadType.BACKGROUND);
    }

    public final void scheduleRetryTask() {
        // The main sweep repeats every minute.
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(retryTask, schedulingResult -> {
        }, 1L, TimeUnit.MINUTES, true, ThreadType.BACKGROUND);
    }

    /**
     * Releases the queued request's loader and removes it. A null id, or an id no longer in the
     * queue, does nothing.
     */
    public final void cancelRequest(UUID requestId) {
        if (requestId != null) {
            synchronized (lock) {
                if (pendingRequests.containsKey(requestId)) {
                    pendingRequests.get(requestId).releaseLoader();
                    pendingRequests.remove(requestId);
                }
            }
        }
    }

    public final <T> void enqueueRequest(AdRequest2<T> request) {
        synchronized (lock) {
            // A request with too many failures is not queued, which ends its retries; the limit is
            // decided by hasFewFailures.
            if (request.hasFewFailures()) {
                pendingRequests.put(request.getRequestId(), request);
            }
        }
    }
}
