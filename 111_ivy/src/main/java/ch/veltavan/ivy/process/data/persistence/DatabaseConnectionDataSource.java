/*
 * Adapts a database connection configuration to the JDBC DataSource interface, so code that asks a
 * DataSource for connections gets connections of that configuration. Each getConnection call goes
 * through DatabaseUtil.openConnection. The log writer and login timeout are only stored and handed
 * back by their getters.
 */
package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source that opens a new connection of a database connection configuration for each
 * request; no pooling.
 */
public class DatabaseConnectionDataSource implements DataSource
{
  private final DatabaseConnectionConfiguration configuration;
  private PrintWriter logWriter;
  private int loginTimeout;

  public DatabaseConnectionDataSource(DatabaseConnectionConfiguration configuration)
  {
    this.configuration = configuration;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    // Every call opens a fresh connection, so the caller must close each one it gets.
    return DatabaseUtil.openConnection(configuration);
  }

  /**
   * Opens a connection of the configuration with other credentials.
   */
  @Override
  public Connection getConnection(String username, String password) throws SQLException
  {
    // The new user name and password go on the object that copy() returns; the configuration field
    // itself is not written here.
    DatabaseConnectionConfiguration withCredentials = configuration.copy();
    withCredentials.setUserName(username);
    withCredentials.setPassword(password);
    return DatabaseUtil.openConnection(withCredentials);
  }

  @Override
  public PrintWriter getLogWriter() throws SQLException
  {
    return logWriter;
  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException
  {
    this.logWriter = out;
  }

  @Override
  public void setLoginTimeout(int seconds) throws SQLException
  {
    this.loginTimeout = seconds;
  }

  @Override
  public int getLoginTimeout() throws SQLException
  {
    return loginTimeout;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("No java.util.logging logger");
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // unwrap only yields this object itself. For an interface it implements, such as DataSource or
    // Wrapper, it is cast and returned; for any other type an SQLException is thrown, which
    // matches isWrapperFor.
    if (iface.isInstance(this))
    {
      return iface.cast(this);
    }
    throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }
}
