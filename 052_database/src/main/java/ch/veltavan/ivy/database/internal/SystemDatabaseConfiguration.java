/*
 * A read-only configuration for the platform's system database, offered through the same interface
 * as stored external database configurations. Its connection settings come from a
 * DatabaseConnectionConfiguration that the global injector supplies by name when the object is
 * constructed. Driver and product are derived from that configuration on each call. Every setter,
 * and the methods for a container or configurator, throw UnsupportedOperationException. The list
 * getters return empty immutable lists.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IDatabaseProperty;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.net.URI;
import java.util.List;
import java.util.Optional;

public class SystemDatabaseConfiguration implements IDatabaseDefaultConfiguration
{
  @Inject
  @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  private DatabaseConnectionConfiguration systemDbConfig;

  public SystemDatabaseConfiguration()
  {
    // Members are injected in the constructor, so systemDbConfig is set before any getter runs
    // even though callers create the object with new.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public int getMaxConnections()
  {
    // Fixed pool limit; setMaxConnections cannot change it.
    return 50;
  }

  @Override
  public void setMaxConnections(int maxConnections)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration()
  {
    return systemDbConfig;
  }

  @Override
  public String getUserFriendlyName()
  {
    return "IvySystemDatabase";
  }

  @Override
  public void setUserFriendlyName(String userFriendlyName)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    // Returns null, not an empty Optional, when no JdbcDriver matches the injected connection
    // configuration.
    return jdbcDriver()
      .map(JdbcDriver::getDatabaseProduct)
      .orElse(null);
  }

  @Override
  public void setDatabaseProduct(DatabaseProduct databaseProduct)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<JdbcDriver> getJdbcDrivers()
  {
    // Always an empty immutable list; the matching driver is only reachable through getJdbcDriver.
    return List.of();
  }

  @Override
  public JdbcDriver getJdbcDriver()
  {
    return jdbcDriver().orElse(null);
  }

  private Optional<JdbcDriver> jdbcDriver()
  {
    // The driver is looked up again on every call rather than stored, so product and driver follow
    // the injected configuration.
    return JdbcDriver.forConnectionConfiguration(systemDbConfig);
  }

  @Override
  public void setJdbcDriver(JdbcDriver jdbcDriver)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<ConnectionProperty> getConnectionProperties()
  {
    return List.of();
  }

  @Override
  public String getConnectionPropertyValue(ConnectionProperty connectionProperty)
  {
    // Null for any property, consistent with the empty getConnectionProperties list.
    return null;
  }

  @Override
  public void setConnectionPropertyValue(ConnectionProperty connectionProperty, String value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<IDatabaseProperty> getAdditionalProperties()
  {
    return List.of();
  }

  @Override
  public void removeAdditionalProperty(IDatabaseProperty property)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDatabaseProperty addAdditionalProperty(String propertyName)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public ConnectionConfigurator getConnectionConfigurator()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDatabaseDefaultConfiguration getDefaultConfiguration()
  {
    // There is no default configuration behind this one, so callers get null.
    return null;
  }

  @Override
  public URI getIcon()
  {
    return null;
  }

  @Override
  public void setIcon(URI icon)
  {
    throw new UnsupportedOperationException();
  }
}
