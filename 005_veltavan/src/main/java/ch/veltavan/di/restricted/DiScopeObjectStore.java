package ch.veltavan.di.restricted;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * references all elements of scope.
 */
public class DiScopeObjectStore {

  /**
   * Either a ConcurrentHashMap or a HashMap, chosen by the factory. Whether every method here is
   * thread-safe depends on that choice.
   */
  private final Map<Key<?>, Object> store;

  private DiScopeObjectStore(Map<Key<?>, Object> store) {
    this.store = store;
  }

  /**
   * Creates a object store that is usable in multi-threaded applications.
   *
   * @return the multithreaded store
   */
  public static DiScopeObjectStore createMultiThreaded() {
    // ConcurrentHashMap rejects null values, so storeObject with null throws NullPointerException
    // on this store.
    return new DiScopeObjectStore(new ConcurrentHashMap<>());
  }

  /**
   * Creates a object store that is only useable in single-threaded applications.
   *
   * <p>The advantage on using the single threaded scope variant
   * is the reduced runtime of synchronization compared
   * to the multithreaded scope.</p>
   *
   * @return the singlethreaded store
   */
  public static DiScopeObjectStore createSingleThreaded() {
    // HashMap accepts null values, and a key stored with null still counts as available.
    return new DiScopeObjectStore(new HashMap<>());
  }

  /**
   * Gets the object for the key. If there is no entry with the key the value null will be returned.
   *
   * @param <T> the type of the object you search
   *
   * @param key the key of the object
   *
   * @return the object or null
   */
  public <T> T getObject(Key<T> key) {
    // The cast holds as long as values were stored under a key of their own type;
    // seedDefaultObjects keeps this by using the object's class.
    @SuppressWarnings("unchecked")
    T obj = (T) store.get(key);
    return obj;
  }

  /**
   * Gets the object for the key; if there is none, it is created
   * with the supplier and stored.
   *
   * @param <T> the typ of the object
   * @param key the key of the object
   * @param objectSupplier the supplier that creates the object of the necessary store of the key
   * @return the object
   */
  public <T> T getOrComputeObject(Key<T> key, Supplier<T> objectSupplier) {
    @SuppressWarnings("unchecked")
    T obj = (T) store.computeIfAbsent(key, k -> objectSupplier.get());
    return obj;
  }

  /**
   * Stores the given value in the scope and connect it with the provided key.
   *
   * @param <T> the type of the object
   *
   * @param key the key to connect the object to
   *
   * @param object the object to store
   */
  public <T> void storeObject(Key<T> key, T object) {
    store.put(key, object);
  }

  /**
   * Checks if there is no value in the store for that key.
   *
   * @param <T> the type of the object
   *
   * @param key the key
   *
   * @return true if there was no value in the scope for the provided key
   */
  public <T> boolean isObjectMissing(Key<T> key) {
    return !isObjectAvailable(key);
  }

  /**
   * Checks if there is a value in the store for that key.
   *
   * @param <T> the type of the object
   *
   * @param key the key
   *
   * @return true if there was a value in the scope for the provided key
   */
  public <T> boolean isObjectAvailable(Key<T> key) {
    return store.containsKey(key);
  }

  /**
   * Adds a default object for the given key.
   *
   * @param <T> the type of the default object
   *
   * @param key            the key the default object can be found with
   * @param defaultObject      the default object for the injector
   */
  public <T> void seedDefaultObject(Key<T> key, T defaultObject) {
    // Seeding never overwrites. A second seed for the same key throws, unlike storeObject.
    if (isObjectAvailable(key)) {
      throw new IllegalArgumentException("A value for the key " + key + " was already seeded in this scope." +
              " Old value: " + getObject(key) + " New value: " + defaultObject);
    }
    storeObject(key, defaultObject);
  }

  /**
   * Adds a default object for the given type.
   *
   * @param <T> the type of the default object
   *
   * @param type            the type the default object can be found with
   * @param defaultObject   the default object for the injector
   */
  public <T> void seedDefaultObject(Class<T> type, T defaultObject) {
    seedDefaultObject(Key.get(type), defaultObject);
  }

  /**
   * Adds the given default objects to the scope.
   *
   * @param defaultObjects the objects to add as default in the scope
   */
  @SuppressWarnings("unchecked")
  public void seedDefaultObjects(Object... defaultObjects) {
    for (Object defaultObject : defaultObjects) {
      // Keys by the runtime class, so the object is found only under its concrete class, not an
      // interface or supertype. A null element throws NullPointerException.
      Class<Object> type = (Class<Object>) defaultObject.getClass();
      seedDefaultObject(type, defaultObject);
    }
  }

  /**
   * Deletes the whole information in the store.
   *
   * <p>
   * Warning: If you use this method without care the injector can not find dependencies anymore that are injected by
   * the scope.
   *
   * </p>
   *
   */
  public void clear() {
    store.clear();
  }

}
