/*
 * Service interface looked up through ServiceLoader in project class loaders; it describes,
 * registers and deregisters a driver and opens connections.
 */
package ch.veltavan.ivy.db.jdbc.spi;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

@SuppressWarnings("restriction")
public interface JdbcConnector {

  DriverInfo info();

  Driver register();

  void deregister(Driver driver) throws SQLException;

  Connection open(String url, Properties props) throws SQLException;
}
