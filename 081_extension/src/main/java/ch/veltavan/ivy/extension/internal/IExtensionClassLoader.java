package ch.veltavan.ivy.extension.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.trace.Span;

public interface IExtensionClassLoader {

  /**
   * @param bundleName bundle where extension class lives in
   * @param className the class of the extension
   * @return the extension class
   * @throws ClassNotFoundException if the extension class cannot be found
   */
  <T> Class<T> getExtensionClass(String bundleName, String className) throws ClassNotFoundException;

  @SuppressWarnings("unchecked")
  default <T> IvyExtensionDefinition<T> createExtension(String bundleName, String className) {
    try (var span = Span.openNamed(() -> "Load Extension " + className)){
      try {
        Class<T> extensionClass = getExtensionClass(bundleName, className);
        T instance = DiCore.getGlobalInjector().getInstance(extensionClass);
        return new IvyExtensionDefinition<>(bundleName, className, instance);
      } catch (Exception ex) {
        span.error(ex);
        return new IvyExtensionDefinition<>(bundleName, className, ex);
      }
    }
  }
}
