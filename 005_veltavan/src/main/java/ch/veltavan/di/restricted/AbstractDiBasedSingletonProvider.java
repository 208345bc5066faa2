package ch.veltavan.di.restricted;

import com.google.inject.Injector;
import com.google.inject.Provider;

import javax.inject.Inject;

/**
 * Provider that lets the injector create one instance of the implementation class that
 * {@link #getImplementedBy()} chooses (e.g. by the environment the system runs in) and returns that
 * same instance on every call. Subclasses must be annotated as singletons themselves.
 *
 * @param <T> the provided type
 */
public abstract class AbstractDiBasedSingletonProvider<T> implements Provider<T> {

  @Inject
  private Injector injector;

  private volatile T instance;

  @Override
  public T get() {
    T result = instance;
    if (result == null) {
      synchronized (this) {
        result = instance;
        if (result == null) {
          result = injector.getInstance(getImplementedBy());
          instance = result;
          notifyInstanceCreated(result);
        }
      }
    }
    return result;
  }

  /**
   * @return the implementation class whose instance this provider provides
   */
  public abstract Class<? extends T> getImplementedBy();

  /**
   * Called once after the instance was created. Empty implementation; override as needed.
   *
   * @param createdInstance the created instance
   */
  protected void notifyInstanceCreated(T createdInstance) {
  }
}
