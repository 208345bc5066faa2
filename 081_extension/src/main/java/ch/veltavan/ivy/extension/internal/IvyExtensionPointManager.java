/*
 * Hands out extension instances per interface, building each extension point lazily on first
 * request from the definitions the injected ExtensionPointProvider returns. Points are cached by
 * interface name in two levels: one supplier per name, each creating its point at most once.
 * addExtension and removeExtension change the cached point, and reload drops all suppliers, so the
 * next request reads the provider again and earlier additions or removals are gone.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

@Singleton
public class IvyExtensionPointManager implements IIvyExtensionPointManager {

  /**
   * Wraps a single lazily built point; the fixed key "singleton" lets
   * ConcurrentHashMap.computeIfAbsent run createExtensionPoint at most once, even when several
   * threads make the first call together.
   */
  private final class ExtensionPointSupplier<T> implements Supplier<IvyExtensionPoint<T>> {

    private final ConcurrentMap<String, IvyExtensionPoint<T>> extensionPoint = new ConcurrentHashMap<>();
    private final Class<T> extensionInterface;

    public ExtensionPointSupplier(Class<T> extensionInterface) {
      this.extensionInterface = extensionInterface;
    }

    @Override
    public IvyExtensionPoint<T> get() {
      return extensionPoint.computeIfAbsent("singleton", re -> createExtensionPoint());
    }

    private IvyExtensionPoint<T> createExtensionPoint() {
      try (var span = Span.openNamed(() -> "Create Extension Point " + extensionInterface.getName())) {
      // Copying into a HashSet collapses definitions with equal class and bundle names into one
      // entry.
      var extensionDefinitions = new HashSet<>(provider.getExtensionDefinitions(extensionInterface));
      return new IvyExtensionPoint<>(extensionInterface, extensionDefinitions);
      }
    }
  }

  private static final Logger LOGGER = Logger
          .getPackageLogger(IvyExtensionPointManager.class);

  private final Map<String, ExtensionPointSupplier<?>> extensionPointSuppliers = new ConcurrentHashMap<>();
  private final ExtensionPointProvider provider;

  @Inject
  public IvyExtensionPointManager(ExtensionPointProvider provider) {
    this.provider = provider;
  }

  @Override
  public void reload() {
    this.extensionPointSuppliers.clear();
  }

  @Override
  public <T> List<T> getExtensions(Class<T> extensionInterface) {
    var extensionPoint = getExtensionPoint(extensionInterface);
    // Iterates a snapshot, so concurrent add or remove calls do not disturb this loop.
    var defs = extensionPoint.getExtensionDefinitions();
    var extensions = new ArrayList<T>(defs.size());
    for (var def : defs) {
      try {
        var extension = def.getExtension();
        extensions.add(extension);
      } catch (Exception ex) {
        LOGGER.error("Could not create extension '" + def.getExtensionClassName() + "' for extension point '"
                + extensionPoint.getExtensionInterfaceName() + "'", ex);
      }
    }
    if (extensions.isEmpty()) {
      // The IllegalStateException is only created, never thrown, to record the caller's stack
      // trace in the debug log.
      LOGGER.debug("No extension points defined for interface " + extensionInterface.getName(), new IllegalStateException());
    }
    return extensions;
  }

  @SuppressWarnings("unchecked")
  public <T> IvyExtensionPoint<T> getExtensionPoint(Class<T> extensionInterface) {
    var extensionPointName = extensionInterface.getName();
    // The cast relies on the supplier stored under this name having been created for the class
    // requested under that same name.
    var extensionPointSupplier = (ExtensionPointSupplier<T>) extensionPointSuppliers.computeIfAbsent(extensionPointName, re -> new ExtensionPointSupplier<>(extensionInterface));
    return extensionPointSupplier.get();
  }
  

  @Override
  public <T> void addExtension(Class<T> extensionInterface, T extension) {
    IvyExtensionPoint<T> extensionPoint = getExtensionPoint(extensionInterface);
    extensionPoint.addExtension(extension);
  }

  @Override
  public <T> void removeExtension(Class<T> extensionInterface, T extension) {
    IvyExtensionPoint<T> extensionPoint = getExtensionPoint(extensionInterface);
    extensionPoint.removeExtension(extension);
  }

}
