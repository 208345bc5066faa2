/*
 * Presents the system database as a fixed, read-only database configuration. Its connection
 * settings come from a named DatabaseConnectionConfiguration that the global injector places into
 * the field during construction. The JDBC driver and database product are derived from that
 * configuration on every call. Key and name are the constant "IvySystemDatabase" and the pool size
 * is fixed at 50. Lists come back empty, and every setter, as well as the add, remove,
 * configurator and container methods, throws UnsupportedOperationException.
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

public class SystemDatabaseConfiguration implements IDatabaseDefaultConfiguration {

  @Inject
  @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  private DatabaseConnectionConfiguration systemDbConfig;

  /**
   * systemDbConfig is filled only by this call, so every getter that reads it relies on the global
   * injector holding a binding under that name.
   */
  @SuppressWarnings("restriction")
  public SystemDatabaseConfiguration() {
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public int getMaxConnections() {
    return 50;
  }

  @Override
  public void setMaxConnections(Integer maxConnections) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() {
    return systemDbConfig;
  }

  @Override
  public String getKey() {
    return "IvySystemDatabase";
  }

  @Override
  public String getName() {
    return "IvySystemDatabase";
  }

  @Override
  public void setName(String userFriendlyName) {
    throw new UnsupportedOperationException();
  }

  /**
   * Takes the product from the freshly resolved driver, and returns null when
   * forConnectionConfiguration finds no driver.
   */
  @SuppressWarnings("deprecation")
  @Override
  public DatabaseProduct getDatabaseProduct() {
    return jdbcDriver().map(JdbcDriver::getDatabaseProduct).orElse(null);
  }

  @Override
  public void setDatabaseProduct(DatabaseProduct databaseProduct) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<JdbcDriver> getJdbcDrivers() {
    // Returns an empty list, so no alternative drivers are offered beyond the one getJdbcDriver
    // derives.
    return List.of();
  }

  @Override
  public JdbcDriver getJdbcDriver() {
    return jdbcDriver().orElse(null);
  }

  /**
   * Resolved on each call and not cached, so getJdbcDriver and getDatabaseProduct both follow the
   * current systemDbConfig.
   */
  private Optional<JdbcDriver> jdbcDriver() {
    return JdbcDriver.forConnectionConfiguration(systemDbConfig);
  }

  @Override
  public void setJdbcDriver(JdbcDriver jdbcDriver) {
    throw new UnsupportedOperationException();
  }

  @SuppressWarnings("deprecation")
  @Override
  public List<ConnectionProperty> getConnectionProperties() {
    return List.of();
  }

  @SuppressWarnings("deprecation")
  @Override
  public String getConnectionPropertyValue(ConnectionProperty connectionProperty) {
    return null;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setConnectionPropertyValue(ConnectionProperty connectionProperty, String value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<IDatabaseProperty> getAdditionalProperties() {
    return List.of();
  }

  @Override
  public void removeAdditionalProperty(IDatabaseProperty property) {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDatabaseProperty addAdditionalProperty(String propertyName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ConnectionConfigurator getConnectionConfigurator() {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns null, so callers get no fallback configuration from this object.
   */
  @Override
  public IDatabaseDefaultConfiguration getDefaultConfiguration() {
    return null;
  }

  @Override
  public URI getIcon() {
    return null;
  }

  @Override
  public void setIcon(URI icon) {
    throw new UnsupportedOperationException();
  }
}
