/*
 * A list whose add, size, get and clear calls all lock one monitor.
 */
package p.haeg.adnetwork;

import java.util.ArrayList;
import java.util.List;

public class SynchronizedList<T> {
    /**
     * Static, so every SynchronizedList instance shares this lock.
     */
    public static final Object LOCK = new Object();
    public final List<T> items = new ArrayList<>();

    public void add(T item) {
        synchronized (LOCK) {
            items.add(item);
        }
    }

    public int size() {
        synchronized (LOCK) {
            return items.size();
        }
    }

    public T get(int position) {
        synchronized (LOCK) {
            // Positions at or past the end yield null instead of throwing.
            if (items.size() <= position) {
                return null;
            }
            return items.get(position);
        }
    }

    public void clear() {
        synchronized (LOCK) {
            items.clear();
        }
    }
}
