/*
 * Searches a live object graph by reflection, depth first and field by field. It can look for the
 * first object of a given class, for an object that owns a non-null field or a public method with
 * a given name, for an AbstractAdapter with a given provider name, or for every instance of a
 * class. Each entry point creates its own visited cache bounded to 2000 entries, starts a
 * recursive worker at depth 0, and clears the cache when the worker returns. The workers descend
 * through plain fields, proxy handlers, view children, collections, map keys and values, object
 * arrays and reference holders. The type finders that take an AdObjectType first replay field
 * paths kept in the shared defaultCache, and after a fresh hit they hand the stack of CachedField
 * steps that led there back to that store. Exceptions, and OutOfMemoryError in the workers, are
 * caught per field so that one unreadable field does not end a search.
 */
package p.haeg.adnetwork;

import android.view.View;
import android.view.ViewGroup;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;
import com.ironsource.mediationsdk.AbstractAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * All members are static, and defaultCache is the only state kept between calls; every visited
 * cache and field stack is created per call and is dropped or cleared when that call ends.
 */
public class ReflectionSearch {

	/**
	 * Built once when the class loads, from AppContext.INSTANCE's version-changed flag and the
	 * full list of AdObjectType values. Every finder that takes an AdObjectType reads and updates
	 * this one store, so a path learned by one search steers later searches for the same type.
	 */
	public static final CachedFieldStore defaultCache = new CachedFieldStore(AppContext.INSTANCE.isVersionChanged(), AdObjectType.getAllTypes());

	/**
	 * Runs findInstance with forceVisit off. A root that is already of the wanted class is
	 * returned as is; otherwise cached paths are tried, and a fresh search runs only when the type
	 * has no cached fields at all.
	 */
	public static<T> T findInstanceScoped(AdObjectType adObjectType, Class<T> type, Object instance, Integer depthLimit) {
		return findInstance(adObjectType, type, instance, depthLimit, false);
	}

	// --- Public Search API ---

	public static<T> ReflectionResult<T> findHitScoped(AdObjectType adObjectType, Class<T> type, Object instance, Integer depthLimit) {
		// Unlike findInstance, the root is not tested against type here, and a ReflectionResult is
		// returned instead of the bare value, so callers also get the path, the owner and a count.
		if (instance == null) return null;

		// Classes are remembered per call, so a class seen in one search does not block the next;
		// 2000 is the bound given to BoundedCache.
		BoundedCache<Class<?>> visitedClasses = new BoundedCache<>(2000);
		CachedFieldStore cacheStore = defaultCache;


		boolean hasCachedFields = cacheStore.hasFields(adObjectType);
		if (hasCachedFields) {
			// On a replay hit the payload is cast unchecked. The result carries an empty path,
			// result.getData() as the owner, and the number of cached fields for this type in the
			// slot that fresh hits fill with their depth.
			AdResult2 result = ObjectFieldSearch.findMatchingObject(adObjectType, type, instance, cacheStore, null, false);
			if (result.isSuccess()) {
				return new ReflectionResult<>((T) result.getPayload(), "", result.getData(), cacheStore.getFields(adObjectType).size());
			}
		}


		// Each step into a field is pushed here before the search descends. A failed branch pops
		// its own step, so after a hit the stack holds exactly the steps from the root to the hit.
		BoundedStack<CachedField> fields = new BoundedStack<>();
		// Reached when the type has no cached fields or the replay failed. A null depthLimit
		// becomes 50, and since the worker stops only when currentDepth exceeds maxDepth, depths 0
		// through 50 are scanned, which is 51 levels.
		ReflectionResult<T> result = searchInstance(
				type,
				instance,
				visitedClasses,
				new HashSet<>(),
				fields,
				"",
				depthLimit != null ? depthLimit : 50,
				0,
				false
		);

		visitedClasses.clear();

		if (result != null) {
			// The store is given the stack only after a hit, so a failed search never changes the
			// learned paths.
			cacheStore.cacheIfChanged(adObjectType, fields);
		}

		return result;
	}


	/**
	 * Runs findInstanceCached on a background thread and hands the value to callback. A null
	 * depthLimit means a depth of 50.
	 */
	public static<T> void findInstanceAsync(AdObjectType adObjectType, Class<T> type, Object instance, Integer depthLimit, DialogCallback<T> callback) {
		TaskExecutor.getInstance().executeBackgroundWithCallback(
				new SafeCallable(() -> findInstanceCached(adObjectType, type, instance, depthLimit)),
				callback
		);
	}

	/**
	 * Returns the first object reachable from instance, the root included, that exposes a public
	 * method with this name; it does not return the value of a field. The result is null when
	 * instance is null or no such object lies within the depth limit, which defaults to 50.
	 */
	public static Object findFieldValueByName(String name, Object instance, Integer depthLimit) {
		if (instance == null) return null;

		BoundedCache<Class<?>> visitedClasses = new BoundedCache<>(2000);

		ReflectionResult<Object> result = searchFieldValueByName(
				name,
				instance,
				visitedClasses,
				new HashSet<>(),
				"",
				depthLimit != null ? depthLimit : 50,
				0,
				false
		);

		visitedClasses.clear();

		return result != null ? result.getValue() : null;

	}

	/**
	 * A root that already matches is returned before any cache work. Otherwise the cached paths
	 * are tried first, and a fresh search follows on a miss.
	 */
	public static<T> T findInstanceExcluding(AdObjectType adObjectType, Class<T> type, Object instance, Class<?>[] excludedClasses, Integer depthLimit) {
		if (instance == null) return null;

		if (type.isInstance(instance)) {
			return type.cast(instance);
		}

		BoundedCache<Class<?>> visitedClasses = new BoundedCache<>(2000);
		CachedFieldStore cacheStore = defaultCache;

		boolean hasCachedFields = cacheStore.hasFields(adObjectType);
		// The replay runs before the exclusions are applied, so a cached path can still yield a
		// hit that passes through an excluded class.
		if (hasCachedFields) {
			AdResult2 result = ObjectFieldSearch.findMatchingObject(adObjectType, type, instance, cacheStore, null, false);
			if (result.isSuccess()){
				return (T) result.getPayload();
			}
		}

		// Excluded classes are marked as already visited, so a field whose value has one of these
		// classes is skipped by the visited check in searchInstance, just like a class that has
		// already been explored.
		visitedClasses.addAll(excludedClasses);

		BoundedStack<CachedField> fields = new BoundedStack<>();
		ReflectionResult<T> result = searchInstance(
				type,
				instance,
				visitedClasses,
				new HashSet<>(),
				fields,
				"",
				depthLimit != null ? depthLimit : 50,
				0,
				false
		);

		visitedClasses.clear();

		if (result != null) {
			cacheStore.cacheIfChanged(adObjectType, fields);
			return result.getValue();
		}

		return null;
	}

	/**
	 * Finds the first object, starting with current itself, whose class exposes a public method
	 * named targetName. It returns a ReflectionResult whose value and owner are both that object
	 * and whose path is the dotted chain of field names that leads to it.
	 */
	public static ReflectionResult<Object> searchFieldValueByName(
			String targetName,
			Object current,
			BoundedCache<Class<?>> visitedClasses,
			HashSet<Class<?>> overridableClasses,
			String fieldName,
			int maxDepth,
			int currentDepth,
			boolean forceVisit
	) {
		// The class of current is removed from the visited set when depth alone stops this branch,
		// so other branches can still explore objects of that class.
		if (currentDepth > maxDepth) {
			visitedClasses.remove(current.getClass());
			return null;
		}

		// Objects whose class package starts with either listed prefix are neither matched nor
		// expanded. A class with no Package object passes this filter.
		if (current.getClass().getPackage() != null && (current.getClass().getPackage().getName().startsWith("com.mibefen") || current.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			return null;
		}

		// An object with a public method of the target name is itself the hit
		try {
			// getMethods lists public methods, including inherited ones. For example, a targetName
			// of "toString" matches the root at depth 0, because every object inherits a public
			// toString.
			for (Method method : current.getClass().getMethods()) {
				if (method.getName().equals(targetName)) {
					return new ReflectionResult<>(current, fieldName, current, currentDepth);
				}
			}
		} catch (Exception e) {
			MibeFenLog.ignore(e);
		}

		// With no fields to follow, this branch is a dead end.
		Field[] declaredFields = ReflectionUtils.getAllFields(current, false, ReflectionUtils.isPositive(currentDepth));
		if (declaredFields.length < 1) {
			return null;
		}

		for (Field field : declaredFields) {
			Object value = ReflectionUtils.getFieldValue(current, field);
			if (value == null) {
				continue;
			}

			try {
				// The check works on classes, not on objects. Once one object of class X has been
				// entered, a later field that holds another X is skipped. findFieldValueByName
				// passes an empty exemption set and forceVisit false, so the check always applies
				// there.
				if (!forceVisit && visitedClasses.contains(value.getClass()) &&
						!overridableClasses.contains(value.getClass())) {
					continue;
				}

				// Values accepted by AdUtils.isSupportedValue are treated as leaves and never
				// expanded.
				if (AdUtils.isSupportedValue(value)) {
					continue;
				}

				// The search continues in the proxy's invocation handler, while the path keeps the
				// name of the field that holds the proxy. The handler's class is not added to the
				// visited set.
				if (value instanceof Proxy) {
					InvocationHandler handler = Proxy.getInvocationHandler(value);
					ReflectionResult<Object> foundProxy = searchFieldValueByName(targetName, handler, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
					if (foundProxy != null) {
						return foundProxy;
					}
				} else if (value instanceof Collection) {
					Collection<?> collection = (Collection<?>) value;
					// An empty collection has nothing to descend into, so the next field is taken.
					if (collection.isEmpty()) continue;

					for (Object item : collection) {
						if (item != null) {
							// An item equal to current is skipped to avoid an immediate loop back;
							// longer cycles are bounded by the visited set and the depth limit.
							if (item.equals(current)) continue;

							// The item's class is marked before descending. Later fields that hold
							// this class are then skipped, but the remaining items of this
							// collection are still scanned, because the item loop never consults
							// the visited set.
							visitedClasses.add(item.getClass());
							ReflectionResult<Object> foundInCollection = searchFieldValueByName(targetName, item, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
							if (foundInCollection != null) {
								return foundInCollection;
							}
						}
					}
				} else if (value instanceof Map) {
					// Each entry is searched key first, then value, so a hit under a key returns
					// before that entry's value is looked at.
					try {
						Map<?, ?> map = (Map<?, ?>) value;

						for (Map.Entry<?, ?> entry : map.entrySet()) {
							if (entry.getKey() != null) {

								// A key equal to current skips the whole entry, so its value is
								// not scanned either.
								if (entry.getKey().equals(current)) continue;

								visitedClasses.add(entry.getKey().getClass());
								ReflectionResult<Object> foundInMapKey = searchFieldValueByName(targetName, entry.getKey(), visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
								if (foundInMapKey != null) {
									return foundInMapKey;
								}
								if (entry.getValue() != null) {

									// A value equal to current likewise ends work on this entry.
									if (entry.getValue().equals(current)) continue;

									visitedClasses.add(entry.getValue().getClass());
									ReflectionResult<Object> foundInMapValue = searchFieldValueByName(targetName, entry.getValue(), visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
									if (foundInMapValue != null) {
										return foundInMapValue;
									}
								}
							}
						}
					} catch (ConcurrentModificationException e) {
						// The exception means the map changed while its entries were being
						// iterated. The search then abandons the entry walk and descends into the
						// map object's own fields instead.
						MibeFenLog.ignore(e);
						// Fall back to scanning the map object itself
						visitedClasses.add(value.getClass());
						ReflectionResult<Object> foundNested = searchFieldValueByName(targetName, value, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
						if (foundNested != null) {
							return foundNested;
						}
					}
				} else if (value instanceof Object[]) {
					// Only reference arrays take this branch; primitive arrays such as int[] are
					// not Object[].
					Object[] objects = (Object[]) value;
					if (objects.length < 1) continue;

					for (Object item : objects) {
						if (item != null) {

							if (item.equals(current)) continue;

							visitedClasses.add(item.getClass());
							ReflectionResult<Object> foundInArray = searchFieldValueByName(targetName, item, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
							if (foundInArray != null) {
								return foundInArray;
							}
						}
					}
				} else {
					// Any other object is marked by class and then searched through its own fields
					// one level deeper.
					visitedClasses.add(value.getClass());
					ReflectionResult<Object> foundNested = searchFieldValueByName(targetName, value, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
					if (foundNested != null) {
						return foundNested;
					}
				}
			} catch (Exception | OutOfMemoryError e) {
				// A failure on one field is logged and the loop moves on to the next field.
				MibeFenLog.ignore(e);
			}
		}
		return null;
	}

	/**
	 * Matches a root of the wanted class directly. forceVisit is passed only to the first level of
	 * searchInstance; every recursive call passes false.
	 */
	public static<T> T findInstance(AdObjectType adObjectType, Class<T> type, Object instance, Integer depthLimit, boolean forceVisit) {
		if (instance == null) return null;

		// A root that already matches is returned without touching the cache.
		if (type.isInstance(instance)) {
			return type.cast(instance);
		}

		BoundedCache<Class<?>> visitedClasses = new BoundedCache<>(2000);
		CachedFieldStore cacheStore = defaultCache;

		// With cached fields present only the cached paths are tried
		boolean hasCachedFields = cacheStore.hasFields(adObjectType);
		if (hasCachedFields) {
			// On a replay miss this method returns null without a fresh search, whereas
			// findInstanceCached and findInstanceExcluding fall back to one.
			AdResult2 result = ObjectFieldSearch.findMatchingObject(adObjectType, type, instance, cacheStore, null, false);
			if (result.isSuccess()) {
				return (T) result.getPayload();
			}
		} else {
			BoundedStack<CachedField> fields = new BoundedStack<>();
			// A fresh search runs only for a type with no cached fields yet. Its hit seeds the
			// store, so later calls for this type take the replay path.
			ReflectionResult<T> result = searchInstance(
					type,
					instance,
					visitedClasses,
					new HashSet<>(),
					fields,
					"",
					depthLimit != null ? depthLimit : 50,
					0,
					forceVisit
			);

			visitedClasses.clear();

			if (result != null) {
				cacheStore.cacheIfChanged(adObjectType, fields);
				return result.getValue();
			}
		}

		return null;
	}

	/**
	 * The same flow as findInstanceExcluding without exclusions: a direct match first, then a
	 * replay of cached paths, then a fresh search that records its path on success.
	 */
	public static<T> T findInstanceCached(AdObjectType adObjectType, Class<T> type, Object instance, Integer depthLimit) {
		if (instance == null) return null;

		if (type.isInstance(instance)) {
			return type.cast(instance);
		}

		BoundedCache<Class<?>> visitedClasses = new BoundedCache<>(2000);
		CachedFieldStore cacheStore = defaultCache;

		boolean hasCachedFields = cacheStore.hasFields(adObjectType);
		if (hasCachedFields) {
			AdResult2 result = ObjectFieldSearch.findMatchingObject(adObjectType, type, instance, cacheStore, null, false);
			if (result.isSuccess()) {
				return (T) result.getPayload();
			}
		}

		BoundedStack<CachedField> fields = new BoundedStack<>();
		ReflectionResult<T> result = searchInstance(
				type,
				instance,
				visitedClasses,
				new HashSet<>(),
				fields,
				"",
				depthLimit != null ? depthLimit : 50,
				0,
				false
		);

		visitedClasses.clear();

		if (result != null) {
			cacheStore.cacheIfChanged(adObjectType, fields);
			return result.getValue();
		}

		return null;
	}

	// --- Core Recursive Logic ---

	public static<T> ReflectionResult<T> searchInstance(
			Class<T> targetType,
			Object current,
			BoundedCache<Class<?>> visitedClasses,
			HashSet<Class<?>> overridableClasses,
			BoundedStack<CachedField> fields,
			String fieldName,
			int maxDepth,
			int currentDepth,
			boolean forceVisit
	) {
		// Returns the first value of targetType reachable from current, or null. Each failing call
		// pops one step, the one its caller pushed just before recursing, so a failed branch
		// leaves fields as it found it, while a hit returns without popping. The depth guard also
		// reopens the class of current for other branches.
		if (currentDepth > maxDepth) {
			visitedClasses.remove(current.getClass());
			fields.pop();
			return null;
		}

		// Objects whose class package starts with either listed prefix are neither matched nor
		// expanded, and their step is popped.
		if (current.getClass().getPackage() != null && (current.getClass().getPackage().getName().startsWith("com.mibefen") || current.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			fields.pop();
			return null;
		}

		// A class with no fields is a dead end, and its step is popped.
		Field[] declaredFields = ReflectionUtils.getAllFields(current, true, ReflectionUtils.isPositive(currentDepth));
		if (declaredFields.length < 1) {
			fields.pop();
			return null;
		}

		for (Field field : declaredFields) {
			Object value = ReflectionUtils.getFieldValue(current, field);
			if (value == null) {
				continue;
			}

			// Enums and supported values are dropped before the visited check because they are
			// never expanded.
			if (value.getClass().isEnum() || AdUtils.isSupportedValue(value)) {
				continue;
			}

			try {
				// The visited check works on classes, as in searchFieldValueByName. Only
				// forceVisit at the first level, or a class in overridableClasses, lets a value of
				// a visited class through.
				if (!forceVisit && visitedClasses.contains(value.getClass()) && !overridableClasses.contains(value.getClass())) {
					continue;
				}

				if (AdUtils.isSupportedValue(value)) {
					continue;
				}

				// A direct hit. For example, if the root holds X in field holder and X holds a
				// match in field target, the search enters X at depth 1 with the path ".holder"
				// and returns the path ".holder.target", the owner X and depth 1. The stack then
				// holds [REGULAR holder, REGULAR target].
				if (targetType.isInstance(value)) {
					fields.push(new CachedField(field, CachedFieldType.REGULAR));
					return new ReflectionResult<>((T) value, fieldName + "." + field.getName(), current, currentDepth);
				}

				// The branch is tagged PROXY so that a replay can go through the handler. If the
				// handler yields nothing, the proxy object itself is not scanned further.
				if (value instanceof Proxy) {
					InvocationHandler handler = Proxy.getInvocationHandler(value);
					fields.push(new CachedField(field, CachedFieldType.PROXY));
					ReflectionResult<T> foundProxy = searchInstance(targetType, handler, visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
					if (foundProxy != null) {
						return foundProxy;
					}
					continue;
				}

				// Each non-null child gets a CHILD_VIEW step under the same field. A child that
				// matches returns with the ViewGroup as owner, and a failed child pops its own
				// step. After the loop the ViewGroup falls through to the later checks and ends up
				// scanned as a plain object.
				if (value instanceof ViewGroup viewGroup && viewGroup.getChildCount() > 0) {
					for (int i = 0; i < viewGroup.getChildCount(); i++) {
						View view = viewGroup.getChildAt(i);
						if (view == null) continue;

						fields.push(new CachedField(field, CachedFieldType.CHILD_VIEW));
						if (targetType.isInstance(view)) {
							return new ReflectionResult<>((T) view, fieldName + "." + field.getName(), viewGroup, currentDepth);
						}
						ReflectionResult<T> foundInView = searchInstance(targetType, view, visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
						if (foundInView != null) {
							return foundInView;
						}
					}
				}

				// Collections are scanned item by item, and the collection's own fields are never
				// searched.
				if (value instanceof Collection) {
					Collection<?> collection = (Collection<?>) value;
					if (collection.isEmpty()) continue;

					// The collection is skipped when the top step is this same field taken as a
					// COLLECTION, meaning the current object was reached as an item of this very
					// field. This stops an item of the same class from expanding the field a
					// second time.
					if (!fields.isEmpty() &&
							(fields.lastElement().getType() == CachedFieldType.COLLECTION &&
									fields.lastElement().getField().equals(field))) {
						continue;
					}

					for (Object item : collection) {
						// isInstance is false for a null item, so null items neither match nor
						// descend.
						if (targetType.isInstance(item)) {
							fields.push(new CachedField(field, CachedFieldType.COLLECTION));
							return new ReflectionResult<>((T) item, fieldName + "." + field.getName(), value, currentDepth);
						}

						// Items that are leaves, or that equal current, are not descended into.
						// Each other item marks its class and pushes its own COLLECTION step
						// before recursing.
						if (item != null && !AdUtils.isSupportedValue(item)) {
							if (item.equals(current)) continue;
							visitedClasses.add(item.getClass());
							fields.push(new CachedField(field, CachedFieldType.COLLECTION));
							ReflectionResult<T> foundInCollection = searchInstance(targetType, item, visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
							if (foundInCollection != null) {
								return foundInCollection;
							}
						}
					}
					continue;
				}

				// The same-field guard as for collections, but either MAP_KEY or MAP_VALUE on top
				// counts.
				if (value instanceof Map) {
					if (!fields.isEmpty() &&
							(fields.lastElement().getType() == CachedFieldType.MAP_KEY || fields.lastElement().getType() == CachedFieldType.MAP_VALUE) &&
							fields.lastElement().getField().equals(field)) {
						continue;
					}

					try {
						Map<?, ?> map = (Map<?, ?>) value;

						for (Map.Entry<?, ?> entry : map.entrySet()) {
							// A matching key returns, and a non-matching key is descended into
							// unless it is a leaf or equals current.
							if (targetType.isInstance(entry.getKey())) {
								fields.push(new CachedField(field, CachedFieldType.MAP_KEY));
								return new ReflectionResult<>((T) entry.getKey(), fieldName + "." + field.getName(), value, currentDepth);
							}
							if (entry.getKey() != null && !AdUtils.isSupportedValue(entry.getKey()) && !entry.getKey().equals(current)) {
								visitedClasses.add(entry.getKey().getClass());
								fields.push(new CachedField(field, CachedFieldType.MAP_KEY));
								ReflectionResult<T> foundInMapKey = searchInstance(targetType, entry.getKey(), visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
								if (foundInMapKey != null) {
									return foundInMapKey;
								}
							}
							if (entry.getValue() != null && !AdUtils.isSupportedValue(entry.getValue())) {

								// A value equal to current skips the rest of this entry.
								if (entry.getValue().equals(current)) continue;

								if (targetType.isInstance(entry.getValue())) {
									fields.push(new CachedField(field, CachedFieldType.MAP_VALUE));
									return new ReflectionResult<>((T) entry.getValue(), fieldName + "." + field.getName(), value, currentDepth);
								}
								// A value that is a collection is scanned inline one level, and
								// its steps are tagged COLLECTION with the map's field. An empty
								// one moves on to the next entry.
								if (entry.getValue() instanceof Collection) {
									Collection<?> collection = (Collection<?>) entry.getValue();
									if (collection.isEmpty()) continue;

									for (Object item : collection) {
										if (targetType.isInstance(item)) {
											fields.push(new CachedField(field, CachedFieldType.COLLECTION));
											return new ReflectionResult<>((T) item, fieldName + "." + field.getName(), value, currentDepth);
										}

										if (item != null && !AdUtils.isSupportedValue(item)) {
											if (item.equals(current)) continue;
											visitedClasses.add(item.getClass());
											fields.push(new CachedField(field, CachedFieldType.COLLECTION));
											ReflectionResult<T> foundInCollection = searchInstance(targetType, item, visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
											if (foundInCollection != null) {
												return foundInCollection;
											}
										}
									}
								} else {
									// Any other value is searched through its own fields under a
									// MAP_VALUE step.
									visitedClasses.add(entry.getValue().getClass());
									fields.push(new CachedField(field, CachedFieldType.MAP_VALUE));
									ReflectionResult<T> foundInMapValue = searchInstance(targetType, entry.getValue(), visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
									if (foundInMapValue != null) {
										return foundInMapValue;
									}
								}
							}
						}
						// Reached only after a full pass over the entries, so a map that was
						// walked completely is never scanned as a plain object.
						continue;
					} catch (ConcurrentModificationException e) {
						// Falls through to scanning the map object itself
						MibeFenLog.ignore(e);
					}
				}

				// Like collections, arrays are scanned item by item and guarded against
				// re-expanding the same field. An empty array is skipped.
				if (value instanceof Object[]) {
					Object[] objects = (Object[]) value;
					if (objects.length < 1) continue;

					if (!fields.isEmpty() &&
							(fields.lastElement().getType() == CachedFieldType.OBJECT_ARRAY &&
									fields.lastElement().getField().equals(field))) {
						continue;
					}


					for (Object item : objects) {
						if (targetType.isInstance(item)) {
							fields.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
							return new ReflectionResult<>((T) item, fieldName + "." + field.getName(), value, currentDepth);
						}
						// Only enum items are skipped here; items are not filtered through
						// AdUtils.isSupportedValue as collection items are.
						if (item != null && !item.getClass().isEnum()) {
							visitedClasses.add(item.getClass());
							fields.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
							ReflectionResult<T> foundInArray = searchInstance(targetType, item, visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
							if (foundInArray != null) {
								return foundInArray;
							}
						}
					}
					continue;
				}

				// A WeakReference matches only through its referent. When the referent does not
				// match or has been cleared, the reference object falls through and is scanned as
				// a plain object.
				if (value instanceof WeakReference) {
					if (targetType.isInstance(((WeakReference<?>) value).get())) {
						fields.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
						return new ReflectionResult<>((T) ((WeakReference<?>) value).get(), fieldName + "." + field.getName(), value, currentDepth);
					}
				}

				// AtomicReference gets the same treatment: only a matching held value returns, and
				// otherwise the holder is scanned as a plain object.
				if (value instanceof AtomicReference) {
					if (targetType.isInstance(((AtomicReference<?>) value).get())) {
						fields.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
						return new ReflectionResult<>((T) ((AtomicReference<?>) value).get(), fieldName + "." + field.getName(), value, currentDepth);
					}
				}

				// Plain objects are marked by class, tagged REGULAR, and searched one level
				// deeper.
				visitedClasses.add(value.getClass());

				fields.push(new CachedField(field, CachedFieldType.REGULAR));
				ReflectionResult<T> foundNested = searchInstance(targetType, value, visitedClasses, overridableClasses, fields, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
				if (foundNested != null) {
					return foundNested;
				}

			} catch (Exception | OutOfMemoryError e) {
				// A failure on one field, OutOfMemoryError included, is logged, and the loop moves
				// on to the next field.
				MibeFenLog.ignore(e);
			}
		}
		// Every field failed, so this call's own step is removed before returning.
		fields.pop();
		return null;
	}


	/**
	 * Returns the first object reachable from instance, the root included, that has a field with
	 * this name holding a non-null value. A null depthLimit becomes 50.
	 */
	public static Object findFieldByName(String name, Object instance, Integer depthLimit) {
		if (instance == null) return null;

		BoundedCache<Class<?>> visitedClasses = new BoundedCache<>(2000);

		ReflectionResult<Object> result = searchFieldByName(
				name,
				instance,
				visitedClasses,
				new HashSet<>(),
				"",
				depthLimit != null ? depthLimit : 50,
				0,
				false
		);

		visitedClasses.clear();

		return result != null ? result.getValue() : null;
	}

	/**
	 * The hit is the owning object. Its path ends with the matched field's name, and its owner is
	 * that same object.
	 */
	public static ReflectionResult<Object> searchFieldByName(
			String targetName,
			Object current,
			BoundedCache<Class<?>> visitedClasses,
			HashSet<Class<?>> overridableClasses,
			String fieldName,
			int maxDepth,
			int currentDepth,
			boolean forceVisit
	) {
		if (currentDepth > maxDepth) {
			visitedClasses.remove(current.getClass());
			return null;
		}

		if (current.getClass().getPackage() != null && (current.getClass().getPackage().getName().startsWith("com.mibefen") || current.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			return null;
		}

		Field[] declaredFields = ReflectionUtils.getAllFields(current, false, ReflectionUtils.isPositive(currentDepth));
		if (declaredFields.length < 1) {
			return null;
		}

		for (Field field : declaredFields) {
			Object value = ReflectionUtils.getFieldValue(current, field);
			if (value == null) {
				continue;
			}

			try {
				// The hit is the object that owns the named field
				if (targetName.equals(field.getName())) {
					return new ReflectionResult<>(current, fieldName + "." + field.getName(), current, currentDepth);
				}

				// This is the same class-level visited check as in searchFieldValueByName, and it
				// applies only to expanding the value, not to the name test above.
				if (!forceVisit && visitedClasses.contains(value.getClass()) &&
						!overridableClasses.contains(value.getClass())) {
					continue;
				}

				if (AdUtils.isSupportedValue(value)) {
					continue;
				}

				// The search continues through the proxy's handler; the path keeps the field that
				// holds the proxy.
				if (value instanceof Proxy) {
					InvocationHandler handler = Proxy.getInvocationHandler(value);
					ReflectionResult<Object> foundProxy = searchFieldByName(targetName, handler, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
					if (foundProxy != null) {
						return foundProxy;
					}
				} else if (value instanceof Collection) {
					Collection<?> collection = (Collection<?>) value;
					if (collection.isEmpty()) continue;

					for (Object item : collection) {
						if (item != null) {
							if (item.equals(current)) continue;

							visitedClasses.add(item.getClass());
							ReflectionResult<Object> foundInCollection = searchFieldByName(targetName, item, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
							if (foundInCollection != null) {
								return foundInCollection;
							}
						}
					}
				} else if (value instanceof Map) {
					try {
						Map<?, ?> map = (Map<?, ?>) value;

						for (Map.Entry<?, ?> entry : map.entrySet()) {
							if (entry.getKey() != null) {

								// A key equal to current skips the whole entry, value included.
								if (entry.getKey().equals(current)) continue;

								visitedClasses.add(entry.getKey().getClass());
								ReflectionResult<Object> foundInMapKey = searchFieldByName(targetName, entry.getKey(), visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
								if (foundInMapKey != null) {
									return foundInMapKey;
								}
								if (entry.getValue() != null) {

									if (entry.getValue().equals(current)) continue;

									visitedClasses.add(entry.getValue().getClass());
									ReflectionResult<Object> foundInMapValue = searchFieldByName(targetName, entry.getValue(), visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
									if (foundInMapValue != null) {
										return foundInMapValue;
									}
								}
							}
						}
					} catch (ConcurrentModificationException e) {
						// On a concurrent change, the map object is searched through its own
						// fields instead of through its entries.
						MibeFenLog.ignore(e);
						// Fall back to scanning the map object itself
						visitedClasses.add(value.getClass());
						ReflectionResult<Object> foundNested = searchFieldByName(targetName, value, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
						if (foundNested != null) {
							return foundNested;
						}
					}
				} else if (value instanceof Object[]) {
					Object[] objects = (Object[]) value;
					if (objects.length < 1) continue;

					for (Object item : objects) {
						if (item != null) {

							if (item.equals(current)) continue;

							visitedClasses.add(item.getClass());
							ReflectionResult<Object> foundInArray = searchFieldByName(targetName, item, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
							if (foundInArray != null) {
								return foundInArray;
							}
						}
					}
				} else {
					// Any other object is marked by class and searched one level deeper.
					visitedClasses.add(value.getClass());
					ReflectionResult<Object> foundNested = searchFieldByName(targetName, value, visitedClasses, overridableClasses, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false);
					if (foundNested != null) {
						return foundNested;
					}
				}
			} catch (Exception | OutOfMemoryError e) {
				MibeFenLog.ignore(e);
			}
		}
		return null;
	}


	/**
	 * Gathers every instance of type reachable within depthLimit into a set. An
	 * IllegalAccessException gives an empty set, and the visited cache is cleared in every case.
	 */
	public static<T> Set<T> collectInstances(Class<T> type, Object instance, int depthLimit) {
		BoundedCache<Object> visited = new BoundedCache<>(2000);
		try {
			return collectInstancesRecursive(type, instance, visited, new HashSet<>(), 0, depthLimit);
		} catch (IllegalAccessException e) {
			return new HashSet<>();
		} finally {
			visited.clear();
		}
	}

	/**
	 * Adds matches to result and returns that same set, so each recursive call's return value is
	 * assigned back. This cache holds objects, unlike the class caches of the single-hit searches.
	 */
	public static<T> HashSet<T> collectInstancesRecursive(Class<T> type, Object instance, BoundedCache<Object> visited, HashSet<T> result, int depth, int maxDepth) throws IllegalAccessException {
		// Past the depth limit the set gathered so far is returned unchanged.
		if (depth > maxDepth) return result;

		Field[] declaredFields = ReflectionUtils.getAllFields(instance, true, ReflectionUtils.isPositive(depth));
		if (declaredFields.length < 1) return result;


		// Objects whose class package starts with either listed prefix are not expanded.
		if (instance.getClass().getPackage() != null && (instance.getClass().getPackage().getName().startsWith("com.mibefen") || instance.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			return result;
		}

		for (Field field : declaredFields) {

			Object value = ReflectionUtils.getFieldValue(instance, field);
			if (value == null) {
				continue;
			}

			try {
				// The check works on objects, so two distinct objects of the same class are both
				// explored.
				if (visited.contains(value)) {
					continue;
				}

				if (AdUtils.isSupportedValue(value)) {
					continue;
				}

				if (AdUtils.isSupportedValue(value)) {
					continue;
				}

				// A matching value is collected and not descended into, so matches held only
				// inside it are not reached through it.
				if (type.isInstance(value)) {
					visited.add(value);
					result.add((T) value);
					continue;
				}

				else if (value instanceof Proxy) {
					// The search continues through the proxy's handler at the next depth.
					Object handler = Proxy.getInvocationHandler(value);
					result = collectInstancesRecursive(type, handler, visited, result, depth + 1, maxDepth);
					continue;
				}

				else if (value instanceof ViewGroup) {
					// Only the direct children are tested, with no recursion into them. The
					// ViewGroup then falls through to the chain below and ends up scanned as a
					// plain object.
					ViewGroup viewGroup = (ViewGroup) value;
					if (viewGroup.getChildCount() > 0) {
						for (int j = 0; j < viewGroup.getChildCount(); j++) {
							View view = viewGroup.getChildAt(j);
							if (type.isInstance(view)) {
								visited.add(view);
								result.add((T) view);
							}
						}
					}
				}

				if (value instanceof Collection) {
					// A collection with more than 30 items is marked visited and skipped whole.
					// For example, a list of 31 matching items contributes none of them.
					if (((Collection<?>) value).size() > 30) {
						visited.add(value);
						continue;
					}

					for (Object item : (Collection<?>) value) {
						if (type.isInstance(item)) {
							visited.add(item);
							result.add((T) item);
						} else if (item != null && !AdUtils.isSupportedValue(item)) {
							// Items that equal the object being scanned are skipped; other
							// non-leaf items are marked and descended into.
							if (item.equals(instance)) continue;
							visited.add(item);
							result = collectInstancesRecursive(type, item, visited, result, depth + 1, maxDepth);
						}
					}
				}

				else if (value instanceof Map) {
					try {
						// The same 30-entry cap applies to maps.
						if (((Map<?, ?>) value).size() > 30) {
							visited.add(value);
							continue;
						}

						// For each entry the key is checked first: a matching key is collected,
						// and any other non-leaf key that does not equal instance is descended
						// into.
						for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
							if (type.isInstance(entry.getKey())) {
								visited.add(entry.getKey());
								result.add((T) entry.getKey());
							} else if (entry.getKey() != null && !AdUtils.isSupportedValue(entry.getKey()) && !entry.getKey().equals(instance)) {
								visited.add(entry.getKey());
								result = collectInstancesRecursive(type, entry.getKey(), visited, result, depth + 1, maxDepth);
							}

							if (entry.getValue() != null && !AdUtils.isSupportedValue(entry.getValue())) {

								// A value equal to the object being scanned skips the rest of this
								// entry.
								if (entry.getValue().equals(instance)) continue;

								if (type.isInstance(entry.getValue())) {
									visited.add(entry.getValue());
									result.add((T) entry.getValue());
								} else if (entry.getValue() instanceof Collection) {
									// A collection held as a map value is walked inline, without
									// the 30-item cap.
									Collection<?> collection = (Collection<?>) entry.getValue();
									if (collection.isEmpty()) continue;

									for (Object item : collection) {
										if (type.isInstance(item)) {
											visited.add(item);
											result.add((T) item);
										} else if (item != null && !AdUtils.isSupportedValue(item)) {
											if (item.equals(instance)) continue;
											visited.add(item);
											result = collectInstancesRecursive(type, item, visited, result, depth + 1, maxDepth);
										}
									}
								} else {
									if (entry.getValue() == null) continue;
									visited.add(entry.getValue());
									result = collectInstancesRecursive(type, entry.getValue(), visited, result, depth + 1, maxDepth);
								}
							}
						}
					} catch (ConcurrentModificationException e) {
						MibeFenLog.ignore(e);
						// Fall back to scanning the map object itself
						visited.add(value.getClass());
						result = collectInstancesRecursive(type, value, visited, result, depth + 1, maxDepth);
					}
				}

				else if (value instanceof Object[]) {
					// Reference arrays get the 30-item cap too, and empty arrays are skipped.
					if (((Object[]) value).length > 30) {
						visited.add(value);
						continue;
					}

					if (((Object[]) value).length < 1) {
						continue;
					}
					for (Object item : (Object[]) value) {
						if (type.isInstance(item)) {
							visited.add(item);
							result.add((T) item);
						} else if (item != null && !item.getClass().isEnum()) {
							// Enum items are not descended into, and items are not filtered
							// through AdUtils.isSupportedValue here.
							visited.add(item);
							result = collectInstancesRecursive(type, item, visited, result, depth + 1, maxDepth);
						}
					}
				}

				else if (value instanceof WeakReference && type.isInstance(((WeakReference<?>) value).get())) {
					// Reached only when the referent matches. A reference whose referent is
					// cleared or does not match falls to the last branch and is scanned as a plain
					// object.
					visited.add(((WeakReference<?>) value).get());
					result.add((T) ((WeakReference<?>) value).get());
				}

				else if (value instanceof AtomicReference && type.isInstance(((AtomicReference<?>) value).get())) {
					// An AtomicReference is handled the same way: only a matching held value is
					// collected here.
					visited.add(((AtomicReference<?>) value).get());
					result.add((T) ((AtomicReference<?>) value).get());
				}

				else {
					// Any other object is searched through its own fields one level deeper.
					visited.add(value.getClass());
					result = collectInstancesRecursive(type, value, visited, result, depth + 1, maxDepth);
				}


			} catch (Exception | OutOfMemoryError e) {
				// A failure on one field is logged, and the set gathered so far is kept.
				MibeFenLog.ignore(e);
			}
		}

		return result;
	}


	/**
	 * Runs findInstanceOrNull on a background thread and hands the result to callback. It takes no
	 * AdObjectType, so it never reads or updates defaultCache.
	 */
	public static<T> void findInstanceAsyncTyped(Class<T> type, Object instance, Integer depthLimit, DialogCallback<T> callback) {
		TaskExecutor.getInstance().executeBackgroundWithCallback(
				new SafeCallable(() -> findInstanceOrNull(type, instance, depthLimit)),
				callback
		);
	}

	/**
	 * Runs findInstanceWithFlag with forceVisit off.
	 */
	public static<T> T findInstanceOrNull(Class<T> targetType, Object rootInstance, Integer depthLimit) {
		return findInstanceWithFlag(targetType, rootInstance, depthLimit, false);
	}

	/**
	 * A fresh search that bypasses defaultCache. The step stack it creates is discarded, so a hit
	 * found here teaches the store nothing.
	 */
	public static<T> T findInstanceWithFlag(Class<T> targetType, Object rootInstance, Integer depthLimit, boolean forceVisit) {
		if (rootInstance == null) return null;

		if (targetType.isInstance(rootInstance)) {
			return targetType.cast(rootInstance);
		}

		BoundedCache<Class<?>> visitedClasses = new BoundedCache<>(2000);
		ReflectionResult<T> result = searchInstance(
				targetType,
				rootInstance,
				visitedClasses,
				new HashSet<>(),
				new BoundedStack<>(),
				"",
				depthLimit != null ? depthLimit : 50,
				0,
				forceVisit
		);

		visitedClasses.clear();
		return result != null ? result.getValue() : null;
	}


	/**
	 * Finds the first reachable AbstractAdapter whose provider name equals providerName. maxDepth
	 * has no default here, and the field stack is cleared once the search ends.
	 */
	public static ReflectionResult<AbstractAdapter> findAdapterByProvider(Object current, String providerName, int maxDepth) {
		if (current == null) return null;

		// Unlike the type search, this one remembers objects rather than classes.
		BoundedCache<Object> visitedObjects = new BoundedCache<>(2000);
		BoundedStack<CachedField> fieldStack = new BoundedStack<>();

		ReflectionResult<AbstractAdapter> result = searchAdapterByProvider(current, visitedObjects, new HashSet<>(), fieldStack, "", maxDepth, 0, false, providerName);
		visitedObjects.clear();
		fieldStack.clear();

		return result;
	}

	/**
	 * Walks the graph like searchInstance, but with an object-level visited cache and a
	 * provider-name test in place of a class test. The set passed as visitedClasses serves only as
	 * an exemption list, and findAdapterByProvider passes it empty.
	 */
	public static ReflectionResult<AbstractAdapter> searchAdapterByProvider(
			Object current,
			BoundedCache<Object> visitedObjects,
			HashSet<Class<?>> visitedClasses,
			BoundedStack<CachedField> fieldStack,
			String fieldName,
			int maxDepth,
			int currentDepth,
			boolean forceVisit,
			String targetProvider
	) {
		// When depth stops this branch, current is removed from the visited objects so that
		// another branch can still reach it.
		if (currentDepth > maxDepth) {
			visitedObjects.remove(current);
			fieldStack.pop();
			return null;
		}

		// Objects whose class package starts with either listed prefix are neither matched nor
		// expanded, and their step is popped.
		if (current.getClass().getPackage() != null && (current.getClass().getPackage().getName().startsWith("com.mibefen") || current.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			fieldStack.pop();
			return null;
		}

		Field[] declaredFields = ReflectionUtils.getAllFields(current, true, ReflectionUtils.isPositive(currentDepth));
		if (declaredFields.length < 1) {
			fieldStack.pop();
			return null;
		}

		for (Field field : declaredFields) {
			Object value = ReflectionUtils.getFieldValue(current, field);
			if (value == null) {
				continue;
			}

			if (value.getClass().isEnum() || AdUtils.isSupportedValue(value)) {
				continue;
			}

			try {
				// An object already visited is skipped unless its class is in the exemption set or
				// forceVisit is on at the first level.
				if (!forceVisit && visitedObjects.contains(value) && !visitedClasses.contains(value.getClass())) {
					continue;
				}

				if (AdUtils.isSupportedValue(value)) {
					continue;
				}

				if (value instanceof AbstractAdapter) {
					AbstractAdapter adapter = (AbstractAdapter) value;
					// An adapter with another provider name is neither returned nor descended
					// into. If getProviderName throws, the catch below skips the field.
					if (adapter.getProviderName().equals(targetProvider)) {
						fieldStack.push(new CachedField(field, CachedFieldType.REGULAR));
						return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
					}
				} else if (value instanceof Proxy) {
					InvocationHandler handler = Proxy.getInvocationHandler(value);
					fieldStack.push(new CachedField(field, CachedFieldType.PROXY));
					ReflectionResult<AbstractAdapter> foundProxy = searchAdapterByProvider(handler, visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
					if (foundProxy != null) {
						return foundProxy;
					}
				} else if (value instanceof ViewGroup) {
					// Views are never searched in this walk.
					continue;

				} else if (value instanceof Collection) {
					Collection<?> collection = (Collection<?>) value;
					if (collection.isEmpty()) continue;

					// The same guard as in searchInstance, which stops a field from being expanded
					// again as a collection from inside one of its own items.
					if (!fieldStack.isEmpty() &&
							(fieldStack.lastElement().getType() == CachedFieldType.COLLECTION &&
									fieldStack.lastElement().getField().equals(field))) {
						continue;
					}

					for (Object item : collection) {
						if (item instanceof AbstractAdapter) {
							AbstractAdapter adapter = (AbstractAdapter) item;
							if (adapter.getProviderName().equals(targetProvider)) {
								fieldStack.push(new CachedField(field, CachedFieldType.COLLECTION));
								return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
							}
						} else if (item != null && !AdUtils.isSupportedValue(item)) {
							if (item.equals(current)) continue;
							visitedObjects.add(item);
							fieldStack.push(new CachedField(field, CachedFieldType.COLLECTION));
							ReflectionResult<AbstractAdapter> foundInCollection = searchAdapterByProvider(item, visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
							if (foundInCollection != null) {
								return foundInCollection;
							}
						}
					}
				} else if (value instanceof Map) {
					if (!fieldStack.isEmpty() &&
							(fieldStack.lastElement().getType() == CachedFieldType.MAP_KEY || fieldStack.lastElement().getType() == CachedFieldType.MAP_VALUE) &&
							fieldStack.lastElement().getField().equals(field)) {
						continue;
					}

					try {
						Map<?, ?> map = (Map<?, ?>) value;

						for (Map.Entry<?, ?> entry : map.entrySet()) {
							// A key that is an adapter with another provider name ends work on the
							// whole entry, so its value is not looked at.
							if (entry.getKey() instanceof AbstractAdapter) {
								AbstractAdapter adapter = (AbstractAdapter) entry.getKey();
								if (adapter.getProviderName().equals(targetProvider)) {
									fieldStack.push(new CachedField(field, CachedFieldType.MAP_KEY));
									return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
								}
								continue;
							}
							if (entry.getKey() != null && !AdUtils.isSupportedValue(entry.getKey()) && !entry.getKey().equals(current)) {
								visitedObjects.add(entry.getKey());
								fieldStack.push(new CachedField(field, CachedFieldType.MAP_KEY));
								ReflectionResult<AbstractAdapter> foundInMapKey = searchAdapterByProvider(entry.getKey(), visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
								if (foundInMapKey != null) {
									return foundInMapKey;
								}
							}
							if (entry.getValue() != null && !AdUtils.isSupportedValue(entry.getValue())) {
								// A value equal to current skips the rest of this entry.
								if (entry.getValue().equals(current)) continue;

								if (entry.getValue() instanceof AbstractAdapter) {
									AbstractAdapter adapter = (AbstractAdapter) entry.getValue();
									if (adapter.getProviderName().equals(targetProvider)) {
										fieldStack.push(new CachedField(field, CachedFieldType.MAP_VALUE));
										return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
									}
								} else if (entry.getValue() instanceof Collection) {
									// A collection held as a map value is scanned inline, with
									// COLLECTION steps under the map's field.
									Collection<?> collection = (Collection<?>) entry.getValue();
									if (collection.isEmpty()) continue;

									for (Object item : collection) {
										if (item instanceof AbstractAdapter) {
											AbstractAdapter adapter = (AbstractAdapter) item;
											if (adapter.getProviderName().equals(targetProvider)) {
												fieldStack.push(new CachedField(field, CachedFieldType.COLLECTION));
												return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
											}
										} else if (item != null && !AdUtils.isSupportedValue(item)) {
											if (item.equals(current)) continue;
											visitedObjects.add(item);
											fieldStack.push(new CachedField(field, CachedFieldType.COLLECTION));
											ReflectionResult<AbstractAdapter> foundInCollection = searchAdapterByProvider(item, visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
											if (foundInCollection != null) {
												return foundInCollection;
											}
										}
									}
								} else {
									visitedObjects.add(entry.getValue());
									fieldStack.push(new CachedField(field, CachedFieldType.MAP_VALUE));
									ReflectionResult<AbstractAdapter> foundInMapValue = searchAdapterByProvider(entry.getValue(), visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
									if (foundInMapValue != null) {
										return foundInMapValue;
									}
								}
							}
						}
					} catch (ConcurrentModificationException e) {
						MibeFenLog.ignore(e);
						// Fall back to scanning the map object itself
						visitedObjects.add(value);
						// The fallback step is tagged REGULAR because the map is then scanned as a
						// plain object instead of through its entries.
						fieldStack.push(new CachedField(field, CachedFieldType.REGULAR));
						ReflectionResult<AbstractAdapter> foundNested = searchAdapterByProvider(value, visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
						if (foundNested != null) {
							return foundNested;
						}
					}
				} else if (value instanceof Object[]) {
					Object[] objects = (Object[]) value;
					if (objects.length < 1) continue;

					if (!fieldStack.isEmpty() &&
							(fieldStack.lastElement().getType() == CachedFieldType.OBJECT_ARRAY &&
									fieldStack.lastElement().getField().equals(field))) {
						continue;
					}

					// Adapters in the array are tested by provider name, while other non-enum
					// items are marked as visited and descended into.
					for (Object item : objects) {
						if (item instanceof AbstractAdapter) {
							AbstractAdapter adapter = (AbstractAdapter) item;
							if (adapter.getProviderName().equals(targetProvider)) {
								fieldStack.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
								return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
							}
						} else if (item != null && !item.getClass().isEnum()) {
							visitedObjects.add(item);
							fieldStack.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
							ReflectionResult<AbstractAdapter> foundInArray = searchAdapterByProvider(item, visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
							if (foundInArray != null) {
								return foundInArray;
							}
						}
					}
				} else if (value instanceof WeakReference && ((WeakReference<?>) value).get() instanceof AbstractAdapter
						&& ((AbstractAdapter) ((WeakReference<?>) value).get()).getProviderName().equals(targetProvider)) {
					// Reached only when the referent is an adapter with the target provider.
					// Otherwise the reference object falls to the final branch and is scanned as a
					// plain object.
					AbstractAdapter adapter = (AbstractAdapter) ((WeakReference<?>) value).get();
					fieldStack.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
					return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
				} else if (value instanceof AtomicReference && ((AtomicReference<?>) value).get() instanceof AbstractAdapter
						&& ((AbstractAdapter) ((AtomicReference<?>) value).get()).getProviderName().equals(targetProvider)) {
					// An AtomicReference whose held value is an adapter with the target provider
					// is handled the same way.
					AbstractAdapter adapter = (AbstractAdapter) ((AtomicReference<?>) value).get();
					fieldStack.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
					return new ReflectionResult<>(adapter, fieldName + "." + field.getName(), value, currentDepth);
				} else {
					// Any other object is marked as visited, tagged REGULAR and searched one level
					// deeper.
					visitedObjects.add(value);
					fieldStack.push(new CachedField(field, CachedFieldType.REGULAR));
					ReflectionResult<AbstractAdapter> foundNested = searchAdapterByProvider(value, visitedObjects, visitedClasses, fieldStack, fieldName + "." + field.getName(), maxDepth, currentDepth + 1, false, targetProvider);
					if (foundNested != null) {
						return foundNested;
					}
				}

			} catch (Exception | OutOfMemoryError e) {
				// Here a failure is printed instead of logged, and the loop moves on to the next
				// field.
				e.printStackTrace();
			}
		}
		// Every field failed, so the step pushed by the caller is removed before returning.
		fieldStack.pop();
		return null;
	}

	// Empty on purpose; calling it loads this class and its static cache
	public static void preload() {}

}
