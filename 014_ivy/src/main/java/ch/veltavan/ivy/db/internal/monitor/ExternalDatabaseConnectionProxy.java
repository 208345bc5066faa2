/*
 * Wraps a pooled connection so that close hands it back to its ExternalDatabase instead of closing
 * it. Each statement it creates is wrapped in a monitoring proxy tied to the same database and to
 * this proxy. Prepared statement proxies also keep the SQL text. The adapter lookup receives this
 * proxy, not the raw connection.
 */
package ch.veltavan.ivy.db.internal.monitor;

import ch.veltavan.db.jdbc.proxy.ConnectionProxy;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.db.internal.ExternalDatabase;
import ch.veltavan.ivy.db.internal.ExternalDatabaseConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public final class ExternalDatabaseConnectionProxy extends ConnectionProxy
{
  private final ExternalDatabase externalDatabase;
  private final ExternalDatabaseConnection extDbConnection;

  public ExternalDatabaseConnectionProxy(ExternalDatabase externalDatabase, ExternalDatabaseConnection externalDatabaseConnection)
  {
    super(externalDatabaseConnection.getDbConnection());
    this.externalDatabase = externalDatabase;
    this.extDbConnection = externalDatabaseConnection;
  }

  @Override
  public void close()
  {
    // The null check makes close idempotent: the first call clears the field and gives the
    // connection back, and later calls do nothing, so it is never returned twice.
    if (wrappedConnection != null)
    {
      wrappedConnection = null;
      externalDatabase.giveBackAndUnlock(this.extDbConnection);
    }
  }

  /**
   * Closes the wrapped connection itself instead of giving it back
   * to the external database like {@link #close()} does.
   */
  public void closeWrappedConnection() throws SQLException
  {
    super.close();
  }

  @Override
  protected Statement wrap(Statement statement)
  {
    return new ExternalDatabaseStatementProxy(externalDatabase, this, statement);
  }

  @Override
  protected PreparedStatement wrap(String sql, PreparedStatement preparedStatement)
  {
    return new ExternalDatabasePreparedStatementProxy(sql, this.externalDatabase, this, preparedStatement);
  }

  public DatabaseAdapter getDatabaseAdapter() throws SQLException
  {
    // Passes this proxy, not the underlying connection, to the adapter lookup.
    return extDbConnection.getDbAdapter(this);
  }

  public IExternalDatabaseRuntimeConnection getExternalDatabaseRuntimeConnection()
  {
    return extDbConnection;
  }
}
