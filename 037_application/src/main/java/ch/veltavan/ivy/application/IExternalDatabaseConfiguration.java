package ch.veltavan.ivy.application;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MInclude;

import java.util.EnumSet;

/**
 * Defines the external data source parameters to connect to a DBMS.
 */
@PublicAPI()
public interface IExternalDatabaseConfiguration 
{
  /**
   * Returns the application to which the external database configuration belongs.
   *
   * @return IApplication
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  IApplication getApplication() throws PersistencyException;

  /**
   * Gets the maximum concurrent open connections that will be opened to the
   * external database by the system.
   *
   * @return max connections
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @MAttribute(isWritable = true, description = "Maximum connections that will be opened to the external database (Persistent).")
  int getMaxConnections() throws PersistencyException;

  /**
   * Sets the maximum concurrent connections that will be opened to the external
   * database.
   *
   * @param maxConnections
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  void setMaxConnections(int maxConnections) throws PersistencyException;

  /**
   * Returns the access flags for this external database.
   *
   * @return set of access flags
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  EnumSet<ExternalDatabaseConfigurationAccessFlag> getAccessFlags() throws PersistencyException;

  /**
   * Sets the access flags for synchronizing the external database.
   *
   * @param accessFlags
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  void setAccessFlags(EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags) throws PersistencyException;
  
  /**
   * Gets the database connection configuration parameters for this external database.
   *
   * @return database connection configuration
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @MInclude
  DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() throws PersistencyException;

  /**
   * Returns a descriptive name for this external data base configuration.
   *
   * @return descriptive name
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @MAttribute
  String getUserFriendlyName() throws PersistencyException;

  /**
   * Set the friendly name.
   *
   * @param name
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  void setUserFriendlyName(String name) throws PersistencyException;

  /**
   * set the database configuration
   *
   * @param dbConConfiguration
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  void setDatabaseConnectionConfiguration(DatabaseConnectionConfiguration dbConConfiguration)
          throws PersistencyException;

  /**
   * returns the primary key of this configuration
   *
   * @return id
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  @MAttribute()
  long getId();

  /**
   * Returns an ID number that identifies this external database
   * configuration.
   * <p>
   * @return ID number that identifies this external database configuration
   * @deprecated use {@link #getId()}
   */
  @Deprecated
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  int getIdentifier();

  /**
   * Returns the default configuration of this environment specific configuration.
   * 
   * @return default
   * @throws PersistencyException
   */
  IExternalDatabaseDefaultConfiguration getDefaultConfiguration() throws PersistencyException;

  /**
   * @return name of this environment config
   */
  @MAttribute
  String getEnvironmentName();
}
