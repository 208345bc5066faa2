package ch.veltavan.ivy.application.app.cache;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.cache.impl.AppCacheRegistryImpl;

import com.google.inject.ImplementedBy;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Registers app caches to ensure application-related derived data is removed
 * when an application is deleted or redeployed
 */
@ImplementedBy(AppCacheRegistryImpl.class)
public interface AppCacheRegistry {

  /**
   * start subscribes to app events. stop unsubscribes and clears every cache created here.
   */
  void start();

  void stop();

  <T> AppCache<T> create(Function<Application, T> factory, Consumer<T> invalidator);

  public static AppCacheRegistry instance() {
    return DI.get(AppCacheRegistry.class);
  }

}
