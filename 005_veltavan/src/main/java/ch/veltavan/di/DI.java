package ch.veltavan.di;

import ch.veltavan.di.restricted.DiCore;

/**
 * Dependency injector shortcut entry point.
 *
 */
public interface DI {

  /**
   * Retrieves an instance of the appropriate type from the global injector.
   *
   * @param <T> the type
   * @param type type of the instance to retrieve
   * @return an instance of the appropriate type of object.
   */
  static <T> T get(Class<T> type) {
    // The first call anywhere creates the global injector; after that installModules throws.
    return DiCore.getGlobalInjector().getInstance(type);
  }
}
