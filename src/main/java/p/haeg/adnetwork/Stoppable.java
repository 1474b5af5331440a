/*
 * Interface with a single callback that implementers receive as onStop.
 */
package p.haeg.adnetwork;

public interface Stoppable {
    void onStop();
}
