package p.haeg.adnetwork;

/** Hears the result of a scheduled task or request; null when there is none. */
public interface ResultCallback<T> {
    void onResult(T result);
}
