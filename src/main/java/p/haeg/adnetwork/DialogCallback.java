/*
 * Generic one-method callback that hands a single result of type R to its listener.
 */
package p.haeg.adnetwork;

public interface DialogCallback<R> {
    void onResult(R result);

}
