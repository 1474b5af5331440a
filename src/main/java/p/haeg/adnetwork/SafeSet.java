/*
 * Guards a HashSet with a lock so that several threads can add to it, copy it, clear it and query
 * it. The lock is static, so every SafeSet instance shares it and work on different sets waits
 * too. snapshot returns a shallow clone, or an empty set if cloning fails.
 */
package p.haeg.adnetwork;

import java.util.HashSet;
import java.util.Set;

public class SafeSet<T> {

    public final HashSet<T> set;

    public static final Object lock = new Object();

    public SafeSet(){
        this.set = new HashSet<>();
    }

    public void add(T items){
        synchronized (lock) {
            this.set.add(items);
        }
    }

    public Set<T> snapshot() {
        try {
            synchronized (lock) {
                return (Set<T>) this.set.clone();
            }
        }catch (Exception e) {
            MibeFenLog.ignore(e);
            return new HashSet<>();
        }
    }

    public void addAll(Set<T> items){
        synchronized (lock) {
            this.set.addAll(items);
        }
    }

    public void clear(){
        synchronized (lock) {
            this.set.clear();
        }
    }

    public boolean contains(T item){
        // Reads under the lock, so it cannot run while another thread is changing the set.
        synchronized (lock) {
            return this.set.contains(item);
        }
    }

}
