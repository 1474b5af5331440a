/*
 * A Callable that also declares execute(), which returns nothing.
 */
package p.haeg.adnetwork;

import java.util.concurrent.Callable;

public interface ScheduledTask<T> extends Callable<T> {
    void execute();
}
