/*
 * Presents the system database as the default external database configuration of one application.
 * Its connection settings are a named DatabaseConnectionConfiguration that the global injector
 * injects in the constructor. Only the connection limit can be changed, and only in this object.
 * Setting the name, flags or connection, and creating or deleting environments, throw
 * UnsupportedOperationException, while lookups report that no environment configurations exist.
 */
package ch.veltavan.ivy.application;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.inject.Named;

public class SystemDatabaseExternalDatabaseDefaultConfiguration implements IExternalDatabaseDefaultConfiguration
{
  public static final String IVY_SYSTEM_DATABASE_NAME = "IvySystemDatabase";
  private final IApplication application;
  /**
   * Starts at 50 and is kept in this object only; setMaxConnections stores any int without
   * checking it.
   */
  private int maxConnections = 50;
  @Inject
  @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  private DatabaseConnectionConfiguration systemDbConfig;  
  
  public SystemDatabaseExternalDatabaseDefaultConfiguration(IApplication application)
  {
    this.application = application;
    // Members are injected here and not by a container, so systemDbConfig stays null until this
    // call returns; application is assigned before the injection runs.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public IApplication getApplication() throws PersistencyException
  {
    return application;
  }

  @Override
  public int getMaxConnections() throws PersistencyException
  {
    return maxConnections;
  }

  @Override
  public void setMaxConnections(int maxConnections) throws PersistencyException
  {
    this.maxConnections = maxConnections;
  }

  @Override
  public EnumSet<ExternalDatabaseConfigurationAccessFlag> getAccessFlags() throws PersistencyException
  {
    // Returns an empty set, not null, and setAccessFlags cannot change it.
    return EnumSet.noneOf(ExternalDatabaseConfigurationAccessFlag.class);
  }

  @Override
  public void setAccessFlags(EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags) throws PersistencyException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() throws PersistencyException
  {
    return systemDbConfig;
  }

  @Override
  public String getUserFriendlyName() throws PersistencyException
  {
    return IVY_SYSTEM_DATABASE_NAME;
  }

  @Override
  public void setUserFriendlyName(String name) throws PersistencyException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setDatabaseConnectionConfiguration(DatabaseConnectionConfiguration dbConConfiguration) throws PersistencyException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getId()
  {
    // -1 stands for no persistent key; getIdentifier returns the same -1.
    return -1;
  }

  @Deprecated
  @Override
  public int getIdentifier()
  {
    return -1;
  }

  @Override
  public IExternalDatabaseDefaultConfiguration getDefaultConfiguration() throws PersistencyException
  {
    // This object is its own default configuration, so following the default from here leads back
    // to the same object.
    return this;
  }

  @Override
  public String getEnvironmentName()
  {
    return "Default";
  }
  
  @Override
  public IExternalDatabaseConfiguration createEnvironmentConfiguration(String environment, DatabaseConnectionConfiguration connectionConfiguration,
                                                                      EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags, int maxConnections) throws PersistencyException,
NoSuchElementException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IExternalDatabaseConfiguration findEnvironmentConfiguration(String name) throws PersistencyException
  {
    // Always null, because no environment configurations exist; this agrees with the empty map
    // from getEnvironmentConfigurations.
    return null;
  }

  @Override
  public void deleteEnvironmentConfiguration(IExternalDatabaseConfiguration externalDatabaseConfiguration) throws PersistencyException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Map<String, IExternalDatabaseConfiguration> getEnvironmentConfigurations() throws PersistencyException
  {
    return Collections.emptyMap();
  }
}
