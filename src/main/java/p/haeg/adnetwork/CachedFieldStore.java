/*
 * Keeps, for each AdObjectType, a BoundedStack of CachedField entries in memory, mirrored in
 * LocalStorage under the type's name. The constructor either loads the stored stacks or, when
 * byName is true, deletes the stored entries for the given types and loads nothing. cacheIfChanged
 * writes to both places only when the new stack differs from what is held.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.utils.CachedField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedFieldStore {
    public final Map<AdObjectType, BoundedStack<CachedField>> cachedFields = new HashMap<>();

    public CachedFieldStore(boolean byName, AdObjectType... objectTypes) {
        if(objectTypes.length < 1)
            return;
        if(byName)
            cacheFieldsByName(objectTypes);
        else
            cacheFields(objectTypes);
    }

    public final void cacheFields(AdObjectType... objectTypes) {
        for(AdObjectType adType: objectTypes) {
            // Types with no stored key are left out of the map, so hasFields reports false for
            // them.
            if(LocalStorage.getInstance().contains(adType.name())) {
                final BoundedStack<CachedField> list = LocalStorage.getInstance()
                        .getList(
                                adType.name(),
                                CachedField::fromJSONObject
                        );
                cachedFields.put(adType, list);
            }
        }
    }

    public final void cacheFieldsByName(AdObjectType[] objectTypes) {
        List<String> fieldsNames = new ArrayList<>();
        for(AdObjectType adType: objectTypes) {
            if(LocalStorage.getInstance().contains(adType.name())) {
                fieldsNames.add(adType.name());
            }
        }
        // Removes the stored key of each listed type that has one; the in-memory map is left
        // empty.
        LocalStorage.getInstance().removeKeys(fieldsNames.toArray(new String[0]));
    }

    public void cacheIfChanged(AdObjectType objectType, BoundedStack<CachedField> newFields) {
        // Null, empty or UNCACHEABLE input is never stored. A held stack is replaced only if its
        // size differs or some position fails equals. For example, held [a, b] and new [a, c]
        // differ at index 1 and are stored, while an equal stack is skipped without a write.
        if(newFields == null || newFields.isEmpty() || objectType == AdObjectType.UNCACHEABLE)
            return;
        if(cachedFields.containsKey(objectType)) {
            BoundedStack<CachedField> storedFields = cachedFields.get(objectType);
            if(storedFields.size() != newFields.size()) {
                storeFields(objectType, newFields);
                return;
            }

            for(int i= 0; i<storedFields.size(); i++) {
                if(!storedFields.get(i).equals(newFields.get(i))) {
                    storeFields(objectType, newFields);
                    return;
                }
            }
            return;
        }
        storeFields(objectType, newFields);
    }

    public final void storeFields(AdObjectType objectType, BoundedStack<CachedField> fields) {
        cachedFields.put(objectType, fields);
        LocalStorage.getInstance().putModelList(objectType.name(), fields);
    }

    public BoundedStack<CachedField> getFields(AdObjectType objectType) {
        return cachedFields.get(objectType);
    }

    public boolean hasFields(AdObjectType objectType) {
        return cachedFields.containsKey(objectType);
    }
}
