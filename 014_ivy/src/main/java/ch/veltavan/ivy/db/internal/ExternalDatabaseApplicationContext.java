/*
 * Caches one ExternalDatabase per configured database name for an application and creates entries
 * lazily from the Databases configuration. The map is synchronized and wrapped by
 * MCollections.managedMap, and the methods that change it are also synchronized on this context. A
 * listener on the "Databases" configuration removes and closes affected entries when keys change,
 * and a later lookup recreates them from the new settings. cleanupExternalDatabaseConnectionPools
 * cleans the pool of each entry that is still valid, and closes and removes each entry that is
 * not.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.db.Database;
import ch.veltavan.ivy.db.Databases;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseApplicationContext;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ExternalDatabaseApplicationContext implements IExternalDatabaseApplicationContext {
  private static final Logger LOGGER = Logger.getClassLogger(ExternalDatabaseApplicationContext.class);

  private final IApplication app;
  private final Map<String, ExternalDatabase> externalDatabases = MCollections.managedMap(Collections.synchronizedMap(new HashMap<String,ExternalDatabase>()));

  ExternalDatabaseApplicationContext(IApplication app) {
    this.app = app;
    // The listener is registered at construction, so configuration changes can evict entries for
    // the whole lifetime of this context.
    Config.of(app).listen("Databases", this::configChanged);
  }

  @Override
  public IApplication getApplication() {
    return app;
  }

  @Override
  public IExternalDatabase getExternalDatabase(String name) {
    // The lookup is unsynchronized; returns null when no configuration exists under that name.
    ExternalDatabase db = externalDatabases.get(name);
    if (db != null) {
      return db;
    }
    Database config = Databases.of(app).find(name);
    if (config == null) {
      return null;
    }
    return load(config);
  }

  private synchronized IExternalDatabase load(Database config) {
    // computeIfAbsent inside a synchronized method means two threads racing on the same name get
    // one shared instance.
    return externalDatabases.computeIfAbsent(config.name(), name -> new ExternalDatabase(app, config));
  }

  public List<IExternalDatabase> getExternalDatabases() {
    return new ArrayList<>(externalDatabases.values());
  }

  public synchronized void stop() {
    for (ExternalDatabase externalDatabase : externalDatabases.values()) {
      externalDatabase.closeAllConnections();
    }
    externalDatabases.clear();
  }

  public synchronized void cleanupExternalDatabaseConnectionPools() {
    // Iterates a copy so entries can be removed from the live map during the loop.
    Map<String, ExternalDatabase> extDatabases = Map.copyOf(externalDatabases);
    for (Map.Entry<String, ExternalDatabase> entry : extDatabases.entrySet()) {
      ExternalDatabase extDatabase = entry.getValue();
      if (isValid(extDatabase)) {
        extDatabase.cleanupConnectionPool();
        LOGGER.debug("Cleanup connection pool of external database " + extDatabase);
      } else {
        externalDatabases.remove(entry.getKey());
        extDatabase.closeAllConnections();
        LOGGER.debug("Closed all connections of invalid external database configuration " + extDatabase + " and removed it from internal cache.");
      }
    }
  }

  /**
   * Each changed key becomes the text after its first dot, and duplicates are dropped so each
   * database is closed once per change event.
   */
  private void configChanged(Set<String> changedKeys) {
    changedKeys.stream()
      .map(ExternalDatabaseApplicationContext::toDatabaseNamePrefix)
      .distinct()
      .forEach(this::closeConnections);
  }

  private static String toDatabaseNamePrefix(String configKey) {
    return StringUtils.substringAfter(configKey, ".");
  }

  /**
   * Case-insensitive: removes every entry whose name begins namePrefix, e.g. key "crm" matches
   * prefix "CRM.url". Removed entries are recreated by the next getExternalDatabase call.
   */
  private synchronized void closeConnections(String namePrefix) {
    for (String key : Set.copyOf(externalDatabases.keySet())) {
      if (Strings.CI.startsWith(namePrefix, key)) {
        ExternalDatabase db = externalDatabases.remove(key);
        if (db != null) {
          db.closeAllConnections();
        }
      }
    }
  }

  /**
   * Asks the current Databases configuration whether the cached name is still valid.
   */
  private boolean isValid(ExternalDatabase extDatabase) {
    return Databases.of(app).isValid(extDatabase.getName());
  }

}
