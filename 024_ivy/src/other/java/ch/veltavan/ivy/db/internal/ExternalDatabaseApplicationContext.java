package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseApplicationContext;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * External databases of an application, cached by their configuration id.
 */
class ExternalDatabaseApplicationContext implements IExternalDatabaseApplicationContext {
  /** Logger */
  private static final Logger LOGGER = Logger.getClassLogger(ExternalDatabaseApplicationContext.class);

  private IApplication application;

  /** Databases by dbConfig.getId */
  private Map<Long, ExternalDatabase> externalDatabases = MCollections.managedMap(Collections
          .synchronizedMap(new HashMap<Long, ExternalDatabase>()));

  ExternalDatabaseApplicationContext(IApplication _application) {
    assert _application != null : "Parameter _application must not be null";
    application = _application;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized IExternalDatabase getExternalDatabase(
          IExternalDatabaseConfiguration configuration) throws PersistencyException {
    ExternalDatabase database = externalDatabases.get(configuration.getId());
    if (database == null) {
      database = new ExternalDatabase(configuration);
      externalDatabases.put(configuration.getId(), database);
      LOGGER.debug("Added external database " + database + " to cache.");
    }

    return database;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IExternalDatabase[] getExternalDatabases() throws PersistencyException {
    List<IExternalDatabase> databases = new ArrayList<IExternalDatabase>();
    // Creates and caches a database for every configuration of the application as a side effect.
    for (IExternalDatabaseConfiguration config : application.getExternalDatabaseConfigurations()) {
      databases.add(getExternalDatabase(config));
    }

    return databases.toArray(new IExternalDatabase[databases.size()]);
  }

  @Override
  public IApplication getApplication() {
    return application;
  }

  /**
   * Internal use only.<br>
   * Activates a configured external database.<br>
   * 
   * @param userFriendlyDbName database, to be fetched
   * @return database structures, which are used for connections, or null if no such configuration exists
   * @throws PersistencyException
   */
  @Override
  public IExternalDatabase getExternalDatabase(String userFriendlyDbName) throws PersistencyException {
    IExternalDatabaseConfiguration externalDbConfig = application.findExternalDatabaseConfiguration(userFriendlyDbName);
    if (externalDbConfig != null) {
      return getExternalDatabase(externalDbConfig);
    }

    return null;
  }

  public synchronized void stop() {
    //close all connections and remove the database
    for (ExternalDatabase externalDatabase : externalDatabases.values()) {
      //close all connections
      externalDatabase.closeAllConnections();
    }
    // Cleared only after every cached database has closed its connections.
    externalDatabases.clear();
  }

  /**
   * Called when an external database configuration has changed.<br>
   * Closes the connections of external databases which have been changed in order
   * to load the changes in the next request
   * 
   * @param modifiedDbConfigId db-id which has been changed
   */
  synchronized void handleExternalDatabaseConfigurationChanged(long modifiedDbConfigId) {
    // Closes connections of the modified configuration and of databases whose default
    // configuration has that id. The entries stay cached, so the next request opens fresh
    // connections.
    for (Long id : getOutdatedDbIds(modifiedDbConfigId)) {
      externalDatabases.get(id).closeAllConnections();
    }
  }

  /**
   * Delete internal references to the external database and close all its connections
   *
   * @param externalDatabaseConfigurationId id of the deleted external database configuration
   */
  void notifyExternalDatabaseConfigurationDeleted(long externalDatabaseConfigurationId) {
    deleteExternalDatabase(externalDatabaseConfigurationId);
  }

  /**
   * Cleanup the connection pool of all external databases
   * and remove all external databases when the configuration has been deleted
   */
  void cleanupExternalDatabaseConnectionPools() {
    // Iterates over a copy because deleteExternalDatabase removes entries from the map during the
    // loop.
    List<ExternalDatabase> extDatabases = new ArrayList<ExternalDatabase>(externalDatabases.values());
    for (ExternalDatabase extDatabase : extDatabases) {
      if (isValid(extDatabase)) {
        extDatabase.cleanupConnectionPool();
        LOGGER.debug("Cleanup connection pool of external database " + extDatabase);
      } else {
        long externalDatabaseId = extDatabase.getConfiguration().getId();
        deleteExternalDatabase(externalDatabaseId);
        LOGGER.debug("Closed all connections of invalid external database configuration " + extDatabase + " and removed it from internal cache.");
      }
    }
  }

  private boolean isValid(ExternalDatabase extDatabase) {
    try {
      // Reading the maximum connections is used as a probe: a deleted configuration throws
      // PersistentObjectDeletedException.
      extDatabase.getConfiguration().getMaxConnections();
      return true;
    } catch (PersistentObjectDeletedException e) {
      return false;
    }
  }

  private synchronized void deleteExternalDatabase(Long deletedDbConfigId) {
    for (Long outdatedId : getOutdatedDbIds(deletedDbConfigId)) {
      //close all current connections
      externalDatabases.remove(outdatedId).closeAllConnections();
    }
  }

  /**
   * Returns all outdated External Databases when a configuration
   * is changed or removed
   *
   * @param outdatedDbId id of the deleted or modified external database
   * @return all external databases outdated after change
   */
  private List<Long> getOutdatedDbIds(Long outdatedDbId) {
    List<Long> outdatedDbs = new ArrayList<Long>();
    for (Map.Entry<Long, ExternalDatabase> database : externalDatabases.entrySet()) {
      // Matches the configuration itself, and also databases whose default configuration has the
      // given id.
      if (database.getKey().equals(outdatedDbId)) {
        //external database of the deleted config
        outdatedDbs.add(database.getKey());
      }
      else if (isOutdatedEnvironment(database.getValue(), outdatedDbId)) {
          //external database which has been used within a deleted environment
          outdatedDbs.add(database.getKey());
      }
    }
    return outdatedDbs;
  }

  private static boolean isOutdatedEnvironment(ExternalDatabase database, Long outdatedDbId) {
    try {
      // A default configuration that can no longer be fetched counts as outdated.
      IExternalDatabaseDefaultConfiguration config = database.getConfiguration().getDefaultConfiguration();
      return (config != null && config.getId() == outdatedDbId);
    }
    catch (PersistentObjectDeletedException ex) {
      // Default configuration could not be fetched due to environment deleted
      return true;
    }
  }
}
