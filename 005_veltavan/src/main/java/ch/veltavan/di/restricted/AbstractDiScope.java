package ch.veltavan.di.restricted;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;
import com.google.inject.Scopes;

import java.util.concurrent.Callable;

/**
 * Base class of the scopes whose objects live in a {@link DiScopeObjectStore} of some context object
 * (a project, a process model version, a request, ...).
 * <p>
 * The first lookup of a key in the current store creates the object with the unscoped provider and
 * keeps it in the store; later lookups in the same store return that object.
 * </p>
 */
public abstract class AbstractDiScope implements Scope {

  @Override
  public <T> Provider<T> scope(Key<T> key, Provider<T> unscoped) {
    return new Provider<T>() {
      @Override
      public T get() {
        DiScopeObjectStore store = getScopeObjectStore();
        if (store == null) {
          throw new OutOfScopeException("Cannot access scoped object " + key + " of "
                  + AbstractDiScope.this + " because no scope is active on the current thread.");
        }
        synchronized (store) {
          if (store.isObjectAvailable(key)) {
            return store.getObject(key);
          }
          T object = unscoped.get();
          // a circular proxy stands in only while the real object is created; it must not be kept
          if (!Scopes.isCircularProxy(object)) {
            store.storeObject(key, object);
          }
          return object;
        }
      }

      @Override
      public String toString() {
        return unscoped + "[" + AbstractDiScope.this + "]";
      }
    };
  }

  /**
   * Gets the object store of the scope that is active on the current thread.
   *
   * @return the store or <code>null</code> if no scope is active
   */
  protected abstract DiScopeObjectStore getScopeObjectStore();

  /**
   * Executes the callable in the scope given by the scope environment object.
   *
   * @param <T> the result type
   * @param scopeEnvironmentObject the object that provides the scope (e.g. a project)
   * @param callable the code to execute
   * @return the result of the callable
   */
  protected abstract <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable);

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
