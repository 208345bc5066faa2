package ch.veltavan.ivy.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

/**
 * Monitoring view of one connection to an external database: whether it is in use, and when, by
 * which thread and from which call stack it was last used. The deprecated members expose the
 * physical connection directly.
 */
public interface IExternalDatabaseRuntimeConnection
{

  /**
   * Returns a flag specifying if this connection is currently in use.
   *
   * @return true if the connection is currently in use.
   */
  boolean isInUse();

  /**
   * Returns the time when the last sql statement was executed on this connection.
   *
   * @return last usage time.
   */
  public Date getLastUsed();

  /**
   * Returns the last used thread which executes a statement on this connection.
   *
   * @return thread name.
   */
  public String getLastUsedByThread();

  /**
   * Returns the last call stack which executes a statement on this connection.
   *
   * @return call stack.
   */
  public String getLastUsedByCallStack();

  /**
   * Gets the current database connection instance of this connection copy. The
   * connection instance can change any time.
   *
   * @return current physical connection
   * @deprecated since 6.0
   */
  @Deprecated(since = "6.0", forRemoval = true)
  Connection getDatabaseConnection();

  /**
   * Gets the database adapter of the current database connection.
   *
   * @return database adapter of the current database connection.
   * @throws SQLException
   * @deprecated since 6.0
   */
  @Deprecated(since = "6.0", forRemoval = true)
  DatabaseAdapter getDatabaseAdapter() throws SQLException;

  /**
   * Returns a configuration copy that does not contain a reference to the database connection pool.
   * NOTE: External databases implemented with a Jdbc DataSources will always return null
   *
   * @return copy of the database configuration
   */
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration();

  /**
   * Gets a flag that describes if the underlying physical connection is valid.
   * SQL Exceptions can invalid the connection.
   * 
   * @return true if the underlying physical connection is valid, otherwise false
   */
  boolean isConnectionValid();

}
