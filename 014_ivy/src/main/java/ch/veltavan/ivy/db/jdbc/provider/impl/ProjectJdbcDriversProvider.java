/*
 * Singleton JdbcDriversProvider that supplies the drivers of the current process model version and
 * of every version it requires. It keeps one PmvJdbcDriverProvider per version in a concurrent
 * map, created on first lookup. start subscribes to the event bus and enables lookups; before
 * start or after stop, providers() returns an empty list. Two event handlers release drivers. An
 * application configuration change removes the entries of versions that are no longer ready. A
 * class loader deprecation unloads a project's drivers but keeps its entry, so the next lookup
 * scans that project again.
 */
package ch.veltavan.ivy.db.jdbc.provider.impl;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.db.jdbc.provider.JdbcDriverProvider;
import ch.veltavan.db.jdbc.provider.JdbcDriversProvider;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.db.internal.ExternalDatabaseApplicationContext;
import ch.veltavan.ivy.db.internal.ExternalDatabaseManager;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;

import jakarta.inject.Singleton;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import net.engio.mbassy.listener.Handler;

@Singleton
@SuppressWarnings("restriction")
public class ProjectJdbcDriversProvider implements JdbcDriversProvider {

  private final Map<IProcessModelVersion, PmvJdbcDriverProvider> providers = new ConcurrentHashMap<>();
  private final AtomicBoolean started = new AtomicBoolean();

  @Override
  public void start() {
    IEventBus.getInstance().subscribe(this);
    started.set(true);
  }

  @Override
  public void stop() {
    started.set(false);
    IEventBus.getInstance().unsubscribe(this);
  }

  @Handler
  private void applicationChanged(ApplicationConfigurationEvent event) {
    // Iterates over a copy of the keys so that removing entries during the walk is not affected by
    // concurrent changes to the map.
    var pmvs = Set.copyOf(providers.keySet());
    pmvs.stream()
            .map(IProcessModelVersionInternal.class::cast)
            .filter(this::isNotReady)
            .forEach(pmv -> unloadDrivers(pmv, providers.remove(pmv)));
  }

  private boolean isNotReady(IProcessModelVersionInternal pmv) {
    try {
      return !pmv.isReady();
    } catch (PersistentObjectDeletedException ex) {
      return true;
    }
  }

  @Handler
  private void classLoaderDeprecated(ClassLoaderDeprecationEvent event) {
    var pmv = IProcessModelVersion.of(event.project());
    if (pmv == null) {
      return;
    }
    // Uses get rather than remove: the entry stays, and its cleared cache makes the next
    // providers() call load through the holder's current class loader.
    unloadDrivers(pmv, providers.get(pmv));
  }

  private void unloadDrivers(IProcessModelVersion pmv, PmvJdbcDriverProvider provider) {
    if (provider == null) {
      return;
    }
    ExternalDatabaseApplicationContext appContext = ExternalDatabaseManager.instance().getExternalDatabaseApplicationContext(pmv.getApplication());
    // Connection pools of the whole application, not only of this version, are cleaned before the
    // drivers are deregistered.
    appContext.cleanupExternalDatabaseConnectionPools();
    provider.unloadDrivers();
  }

  @Override
  public List<JdbcDriverProvider> providers() {
    if (!started.get()) {
      return List.of();
    }
    var currentPmv = IProcessModelVersion.current();
    if (currentPmv == null) {
      return List.of();
    }
    var pmvs = new ArrayList<IProcessModelVersion>();
    pmvs.add(currentPmv);
    pmvs.addAll(currentPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED));
    // The current version's drivers come first, followed by those of each required version in the
    // order the relation lookup returns them.
    return pmvs.stream().flatMap(this::toProviders).toList();
  }

  private Stream<JdbcDriverProvider> toProviders(IProcessModelVersion pmv) {
    // The first call for a version builds its PmvJdbcDriverProvider from the version and triggers
    // its ServiceLoader scan.
    return providers.computeIfAbsent(pmv, PmvJdbcDriverProvider::new).providers();
  }

  public boolean isValid(Connection connection) {
    // A connection counts as valid unless ClassLoaderService reports that it belongs to a
    // deprecated class loader.
    return !ClassLoaderService.hasDeprecatedClassLoader(connection);
  }

}
