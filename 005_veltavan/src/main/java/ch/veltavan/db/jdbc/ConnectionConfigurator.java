package ch.veltavan.db.jdbc;

import java.util.List;
import java.util.Map;

/**
 * Converts between the connection properties a user enters for a JDBC driver (host, port,
 * database name and so on) and a {@link DatabaseConnectionConfiguration} with its connection URL.
 */
public interface ConnectionConfigurator {
  /**
   * @return configurator of drivers that are not known: the connection URL is entered as a whole
   */
  static ConnectionConfigurator getDefault() {
    return ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createUrl();
  }

  /**
   * @return the connection properties of the driver, in the order to show them
   */
  List<ConnectionProperty> getDatabaseConnectionProperties();

  /**
   * @return the connection properties read from the configuration, e.g. host and port parsed from
   *         its URL
   */
  Map<ConnectionProperty, String> getDatabaseConnectionProperties(DatabaseConnectionConfiguration configuration);

  /**
   * @return a configuration built from the connection properties
   */
  DatabaseConnectionConfiguration getDatabaseConnectionConfiguration(Map<ConnectionProperty, String> properties);

  /**
   * @return the value a property has if none is given, e.g. the default port, or null
   */
  String getDefaultValue(ConnectionProperty property);
}
