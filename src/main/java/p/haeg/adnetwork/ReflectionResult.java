/*
 * Holds what a field search found and can replay that search: readCachedField runs
 * ObjectFieldSearch.searchFieldsRecursive again along a prefix of the recorded field chain, so an
 * ancestor of the found object can be reached from a new root. getObject, getValue and getResult
 * all return the same field.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.utils.CachedField;

import java.util.Objects;

/**
 * Result of a field search: the found object, its path and parent, and the chain of cached fields
 * that leads to it.
 */
public class ReflectionResult<T>  {
    public T object;
    public String path;
    public Object parent;
    /**
     * The depth limit the search ran with; within this class only toString reads it.
     */
    public int maxDeep;
    /**
     * Stays null unless the five-argument constructor set it, and then readCachedField returns
     * null.
     */
    public BoundedStack<CachedField> cachedFields;

    /**
     * Leaves every field null or zero, so readCachedField returns null until cachedFields is
     * assigned.
     */
    public ReflectionResult() {
    }

    public ReflectionResult(T object, String path, Object parent, int maxDeep) {
        this.object = object;
        this.path = path;
        this.parent = parent;
        this.maxDeep = maxDeep;
    }

    /**
     * The cached fields are wrapped in a new BoundedStack, so the caller's stack object is not the
     * one kept here.
     */
    public ReflectionResult(T object, String path, BoundedStack<CachedField> cachedFields, Object parent, int maxDeep) {
        this(object, path, parent, maxDeep);
        this.cachedFields = new BoundedStack<>(cachedFields);
    }

    /**
     * Follows all but the last offset cached fields from rootInstance and returns what they reach.
     * For example, with 3 cached fields and offset 1, fields 0 and 1 are followed. Returns null
     * when there are no cached fields, when offset exceeds their count, or when the search fails.
     */
    public Object readCachedField(Object rootInstance, int offset) {
        if (cachedFields == null) {
            return null;
        }

        // An offset equal to the size still passes and yields an empty chain. For example, size 3
        // with offset 3 gives subStack(0, 0).
        if (offset > cachedFields.size()) {
            return null;
        }

        // The search starts from rootInstance with an empty path and AdObjectType.UNCACHEABLE,
        // following only the kept prefix of the chain.
        AdResult2 result = ObjectFieldSearch.searchFieldsRecursive(AdObjectType.UNCACHEABLE, Object.class, rootInstance, "", cachedFields.subStack(0, cachedFields.size() - offset), false);

        // A failed search gives null rather than a partial payload.
        if (!result.isSuccess()) {
            return null;
        }

        return result.getPayload();
    }

    public T getObject() {
        return object;
    }

    public T getValue() {
        return object;
    }

    public Object getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public BoundedStack<CachedField> getCachedFields() {
        return cachedFields;
    }

    /**
     * Equality and hash code depend only on the found object; path, parent, depth and cached
     * fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReflectionResult<?> that = (ReflectionResult<?>) o;
        return Objects.equals(object, that.object);
    }

    @Override
    public int hashCode() {
        return Objects.hash(object);
    }

    @Override
    public String toString() {
        // Prints the depth, path, parent and object on separate lines; cachedFields is left out.
        return "ReflectionResult{" +
                "max deep=" + maxDeep + ",\n" +
                "path='" + path + "',\n" +
                "parent=" + parent + ",\n" +
                "object=" + object + "\n" +
                '}';
    }

    public T getResult() {
        return object;
    }

}
