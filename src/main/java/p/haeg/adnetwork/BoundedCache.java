/*
 * Keeps a size-limited set of keys. map answers membership checks and queue records
 * first-insertion order, and add calls evict after each insert so that the map drops back to
 * maxSize.
 */
package p.haeg.adnetwork;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BoundedCache<K> {
    public final ConcurrentHashMap<K, String> map;
    public final ConcurrentLinkedQueue<K> queue;
    public final int maxSize;

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
        this.map = new ConcurrentHashMap<>();
        this.queue = new ConcurrentLinkedQueue<>();
    }

    public void addAll(K[] list) {
        if (list == null || list.length < 1) return;
        for (K item : list) {
            add(item);
        }
    }

    public boolean contains(K key) {
        return (key != null && map.containsKey(key));
    }

    public void remove(K key) {
        if (key != null) {
            try {
                map.remove(key);
                // queue.remove scans the whole queue, so removing a key takes time linear in the
                // number of cached keys.
                queue.remove(key);
            } catch (Exception e) {}
        }
    }

    // drops the oldest inserted key once the size limit is exceeded
    public final void evict() {
        // Evicts at most one key per call; with maxSize 2, adding a, b and c drops a and leaves b
        // and c.
        if (map.size() > maxSize) {
            K oldest = queue.poll();
            if (oldest != null) {
                map.remove(oldest);
            }
        }
    }

    public void add(K key) {
        if (key != null) {
            try {
                // put returns null only for a new key, so a repeated key is not queued twice and
                // keeps its first position; adding it again does not make it younger.
                if (map.put(key, "") == null) {
                    queue.add(key);
                }
                evict();
            } catch (Exception ignored) {}
        }
    }

    public void clear() {
        map.clear();
        queue.clear();
    }
}
