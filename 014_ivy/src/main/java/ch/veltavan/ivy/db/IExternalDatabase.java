package ch.veltavan.ivy.db;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

/**
 * An external database usable as a JDBC DataSource, plus access to its live connections, statement
 * execution history and configuration.
 */
public interface IExternalDatabase extends DataSource
{

  /**
   * Gets a list of the current physical connections to this external database.
   *
   * @return list of connections
   */
  public List<IExternalDatabaseRuntimeConnection> getConnections();

  public List<IDatabaseElement> getDatabaseElements();
  
  public int getExecutionHistorySize();
  
  public void setExecutionHistorySize(int size);

  /**
   * Gets the statement execution history from this external database.
   * 
   * @return list of statement executions, the item with the lowest index is the most recent one
   */
  public List<IStatementExecution> getExecutionHistory();

  /**
   * Get the list of the last statement executions on this external database.
   *
   * @return list of statement executions, the item with the lowest index is the most recent one.
   * @deprecated since 6.0. Use {@link #getExecutionHistory()} instead.
   */
  @Deprecated(since = "6.0", forRemoval = true)
  public List<IStatementExecution> getLastStatementExecutions();

  /**
   *  Gets a free runtime database connection. You have
   * to write back the connection after the job is done with {@link #giveBackAndUnlockConnection(IExternalDatabaseRuntimeConnection)}
   * 
   * @return a locked runtime connection
   * @throws SQLException 
   * @deprecated since 6.0
   */
  @Deprecated(since = "6.0", forRemoval = true)
  public IExternalDatabaseRuntimeConnection getAndLockConnection() throws SQLException;

  /**
   * Returns an in-use connection back.
   *
   * @param connection
   * @deprecated since 6.0
   */
  @Deprecated(since = "6.0", forRemoval = true)
  public void giveBackAndUnlockConnection(IExternalDatabaseRuntimeConnection connection);

  /**
   * Applies to all connections of this database at once.
   */
  public void closeAllConnections();

  /**
   * DatabaseBackgroundOperation reads the url and user from this configuration when a request
   * fails.
   */
  public Database getConfiguration();

  /**
   * @param processModelVersion
   * @param processElementId
   * @param processElementName
   * @param sql
   * @param timestamp
   * @param executionTimeInMicroSeconds
   * @param readingResultTimeInMicroSeconds
   * @param rowsAffected
   * @deprecated since 6.0
   */
  @Deprecated(since = "6.0", forRemoval = true)
  public void statementExecuted(IProcessModelVersion processModelVersion, String processElementId,
          String processElementName, String sql, Date timestamp, long executionTimeInMicroSeconds, long readingResultTimeInMicroSeconds,
          long rowsAffected);

  /**
   * @deprecated since 6.0
   */
  @Deprecated(since = "6.0", forRemoval = true)
  public void error(IProcessModelVersion processModelVersion, String processElementId,
          String processElementName, String sql, Date timestamp, Exception e);

  /**
   * Returns the adapter that matches the given connection. This may throw SQLException, so callers
   * must handle it.
   */
  public DatabaseAdapter getDatabaseAdapterFor(Connection connection) throws SQLException;

  /**
   * Works on the physical connection passed in, as distinct from the runtime connections listed by
   * getConnections.
   */
  public void closePhysicalConnection(Connection physicalConnection) throws SQLException;

}
