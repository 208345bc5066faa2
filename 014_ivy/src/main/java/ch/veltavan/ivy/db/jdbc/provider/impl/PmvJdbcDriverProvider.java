/*
 * Discovers the JdbcConnector services visible to one project's class loader, wraps each in a
 * ProjectJdbcDriverProvider and caches that list until unloadDrivers is called. Both public
 * methods are synchronized and use classLoader as the loaded marker. While it is null, the next
 * providers() call scans again with whatever class loader the holder returns at that moment.
 */
package ch.veltavan.ivy.db.jdbc.provider.impl;

import ch.veltavan.db.jdbc.provider.JdbcDriverProvider;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionScoped;
import ch.veltavan.ivy.db.jdbc.spi.JdbcConnector;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.stream.Stream;

@ProcessModelVersionScoped
class PmvJdbcDriverProvider {

  private final IClassLoaderHolder holder;
  private final List<ProjectJdbcDriverProvider> providers = new ArrayList<>();
  /**
   * Set by the first providers() call after construction or after unloadDrivers; it stays set even
   * when the scan failed, so no rescan happens until unloadDrivers.
   */
  private ClassLoader classLoader;
  private static final Logger LOGGER = Logger.getPackageLogger(PmvJdbcDriverProvider.class);

  @Inject
  PmvJdbcDriverProvider(IProcessModelVersion pmv) {
    holder = IJavaConfiguration.of(pmv.project()).getClassLoaderHolder();
  }

  public synchronized void unloadDrivers() {
    if (classLoader == null) {
      return;
    }
    // Resetting the marker first means the next providers() call rescans instead of reusing the
    // cleared list.
    classLoader = null;
    providers.forEach(ProjectJdbcDriverProvider::unload);
    providers.clear();
  }

  public synchronized Stream<JdbcDriverProvider> providers() {
    if (classLoader == null) {
      classLoader = holder.getClassLoader();

      var loader = ServiceLoader.load(JdbcConnector.class, classLoader);
      providers.addAll(toProviders(loader));
    }
    // Streams a copy, so a later unloadDrivers that clears the list does not affect a stream a
    // caller is still consuming.
    return List.copyOf(providers).stream().map(JdbcDriverProvider.class::cast);
  }

  private List<ProjectJdbcDriverProvider> toProviders(ServiceLoader<JdbcConnector> loader) {
    try {
      // toList collects eagerly, so one broken connector entry raises the error for the whole
      // scan, and the catch then drops every connector of the project, not only the faulty one.
      return loader.stream().map(provider -> new ProjectJdbcDriverProvider(provider.get())).toList();
    } catch (ServiceConfigurationError ex) {
      LOGGER.error("Cannot load JDBC connectors from project '" + holder.getName() + "'", ex);
      return List.of();
    }
  }
}
