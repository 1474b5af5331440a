/*
 * Keeps string-keyed boolean flags in memory, loaded from local storage under one key unless the
 * constructor is asked to remove that stored entry instead. Each write updates the map at once and
 * schedules a persist of the whole map a minute later. Writes made while that save is pending are
 * carried by it.
 */
package p.haeg.adnetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlagStore {

    public Map<String, Boolean> flags = new HashMap<>();
    public AtomicBoolean isSaving = new AtomicBoolean(false);

    /**
     * With clear set to true, the stored entry is removed and the map starts empty.
     */
    public FlagStore(boolean clear) {
        if (clear) {
            clearFlags();
            return;
        }
        loadFlags();
    }

    public final void loadFlags() {
        if (LocalStorage.getInstance().contains("cls_e")) {
            flags = LocalStorage.getInstance().getBooleanMap("cls_e");
        }
    }

    public void putIfAbsent(String key, boolean flag) {
        if (!flags.containsKey(key)) {
            saveFlag(key, flag);
        }
    }

    public final void saveFlag(String key, boolean flag) {
        flags.put(key, flag);
        // Persist at most once per scheduled interval
        if (isSaving.get()) return;
        isSaving.set(true);
        // After the delayed save runs, the callback clears isSaving so the next write schedules a
        // new save.
        TaskExecutor.getInstance().scheduleWithCallback(new RunnableTask(() -> LocalStorage.getInstance().putBooleanMap("cls_e", flags)), result -> isSaving.set(false), 1L, TimeUnit.MINUTES);
    }

    public final void clearFlags() {
        LocalStorage.getInstance().removeKey("cls_e");
    }

    public boolean contains(String key) {
        return flags.containsKey(key);
    }

    public boolean getFlag(String key) {
        // Unboxing a missing key's null value throws NullPointerException, so callers check
        // contains first.
        return flags.get(key);
    }
}
