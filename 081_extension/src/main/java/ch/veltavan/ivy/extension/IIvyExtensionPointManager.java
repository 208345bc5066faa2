package ch.veltavan.ivy.extension;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.extension.internal.IvyExtensionPointManager;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(IvyExtensionPointManager.class)
public interface IIvyExtensionPointManager {

  <T> List<T> getExtensions(Class<T> interfaceClass);

  /**
   * The extensions of an extension point that may well have none, e.g. one that only plug-ins fill.
   */
  default <T> List<T> getExtensionsSilent(Class<T> interfaceClass) {
    return getExtensions(interfaceClass);
  }

  <T> void addExtension(Class<T> interfaceClass, T extension);

  <T> void removeExtension(Class<T> interfaceClass, T extension);

  /**
   * Reloads the extensions
   */
  void reload();

  public static IIvyExtensionPointManager instance() {
    // Looked up from the global injector on each call. Without another binding, Guice uses the
    // @ImplementedBy class, which is a singleton.
    return DiCore.getGlobalInjector().getInstance(IIvyExtensionPointManager.class);
  }
}
