/*
 * Adapts one JdbcConnector to JdbcDriverProvider. It takes the driver description from the
 * connector's DriverInfo, opens connections through the connector with credentials merged into the
 * properties, and registers the connector's driver once. PmvJdbcDriverProvider deregisters that
 * driver through unload. The outcome of load, success or failure, is cached, so the connector's
 * register is attempted at most once per instance.
 */
package ch.veltavan.ivy.db.jdbc.provider.impl;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.provider.JdbcDriverProvider;
import ch.veltavan.db.jdbc.provider.JdbcDriversProvider;
import ch.veltavan.ivy.db.jdbc.spi.JdbcConnector;
import ch.veltavan.ivy.db.jdbc.spi.impl.DriverInfoImpl;
import ch.veltavan.log.Logger;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ProjectJdbcDriverProvider implements JdbcDriverProvider {

  private static final Logger LOGGER = Logger.getPackageLogger(PmvJdbcDriverProvider.class);
  private final JdbcConnector connector;
  private Driver driver;
  private boolean isInstalled;
  private Throwable installationException;

  public ProjectJdbcDriverProvider(JdbcConnector connector) {
    this.connector = connector;
  }

  @Override
  public JdbcDriver driver() {
    // The cast holds only for DriverInfo values made by DriverInfo.build; any other implementation
    // fails here with a ClassCastException.
    return ((DriverInfoImpl) connector.info()).toJdbcDriver();
  }

  @SuppressWarnings("restriction")
  @Override
  public JdbcDriversProvider.OpenResult open(DatabaseConnectionConfiguration config) {
    // Works on a copy so that adding user and password leaves the configuration's own properties
    // unchanged.
    var props = (Properties) config.getProperties().clone();
    // Credentials are added only when a user name is set, and a null password becomes an empty
    // string. With no user name, any user or password already in the properties passes through as
    // is.
    if (StringUtils.isNotEmpty(config.getUserName())) {
      props.setProperty("user", config.getUserName());
      var password = StringUtils.defaultString(config.getPassword());
      props.setProperty("password", password);
    }
    try {
      // An SQLException becomes a failed OpenResult instead of being thrown; other exceptions
      // still propagate.
      return new JdbcDriversProvider.OpenResult(connector.open(config.getConnectionUrl(), props));
    } catch (SQLException ex) {
      return new JdbcDriversProvider.OpenResult(ex);
    }
  }

  @Override
  public boolean load() {
    if (isInstalled) {
      return true;
    }
    // A failed attempt is remembered, so later calls return false without retrying register.
    if (installationException != null) {
      return false;
    }
    try {
      driver = connector.register();
      if (driver == null) {
        throw new IllegalStateException(
                "Method registerDriver() must return a driver but returned null");
      }
      if (!driver.getClass().getName().equals(driver().getDriverName())) {
        throw new IllegalStateException("Method registerDriver() returned a driver with class '"
                + driver.getClass().getName() + "' but should be '" + driver().getDriverName()
                + "'");
      }
      isInstalled = true;
    } catch (Throwable ex) {
      installationException = ex;
    }
    return isInstalled;
  }

  void unload() {
    // driver stays set even when one of the checks in load failed, so unload still deregisters it.
    // It is null only when register never ran or returned null.
    if (driver == null) {
      return;
    }
    try {
      connector.deregister(driver);
    } catch (SQLException ex) {
      LOGGER.warn("JDBC connector " + connector.getClass().getName()
              + " failed to deregister driver " + driver.getClass().getName(), ex);
    }
  }

}
