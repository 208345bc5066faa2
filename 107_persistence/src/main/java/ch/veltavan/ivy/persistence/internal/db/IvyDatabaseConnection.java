/*
 * Wraps one JDBC connection to the system database together with a prepared-statement cache, an
 * OPEN or CLOSED state and an owning thread. open() builds the connection from a copy of the
 * service's configuration, wraps it in a TracedConnection, turns auto-commit off and applies
 * isolation and service-specific setup; only after all of that succeeds is the state OPEN. Commit
 * and rollback first check that the caller is the recorded thread, and rollback also closes the
 * connection, leaving the object CLOSED. Statements given back while closed are closed directly
 * instead of cached.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.api.API;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.ivy.persistence.internal.db.cache.IPreparedStatementCacheStrategy;
import ch.veltavan.ivy.persistence.internal.db.trace.TracedConnection;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An implementation for <code>IDatabaseConnection</code>
 */
public class IvyDatabaseConnection implements IDatabaseConnection
{
  private enum State
  {
    OPEN, CLOSED
  }

  protected static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.server.persistency.db");
  private final DatabasePersistencyService persistencyService;
  private final IPreparedStatementCacheStrategy statementCache;
  private Connection connection;
  private Thread currentThread = null;
  /**
   * Starts CLOSED and becomes OPEN only at the end of a successful open().
   */
  private State state = State.CLOSED;

  IvyDatabaseConnection(DatabasePersistencyService persistencyService)
  {
    this.persistencyService = persistencyService;
    // One statement cache per connection object, created once and reused across open and close
    // cycles.
    statementCache = persistencyService.createPreparedStatementCacheStrategy();
  }
  
  void open()
  {
    try
    {
      connection = createConnection();

      // With auto-commit off, work stays pending until commitTransaction, and rollbackAndClose
      // relies on this to discard it.
      connection.setAutoCommit(false);

      connection.setTransactionIsolation(persistencyService.getTransactionIsolationLevel());

      persistencyService.initializeDbConnection(connection);

      LOGGER.debug("System database connection {0} open", this);
      state = State.OPEN;
    }
    catch (SQLException ex)
    {
      // On failure the cache is released, any partly opened connection is closed with errors
      // ignored, and the field is cleared, so the object stays CLOSED and only the original error
      // is thrown.
      releasePreparedStatements();
      if (connection != null)
      {
        try
        {
          connection.close();
        }
        catch (SQLException pex)
        {
          // ignore
        }
      }
      connection = null;
      throw new PersistencyException(ex);
    }
  }
  
  private Connection createConnection() throws SQLException
  {
    // The copy keeps changes made by updateConnectionConfigurationBeforeConnection local to this
    // connection instead of altering the service's shared configuration.
    DatabaseConnectionConfiguration newConfig = persistencyService.getDatabaseConnectionConfiguration().copy();
    persistencyService.updateConnectionConfigurationBeforeConnection(newConfig);
    Connection con = DatabaseUtil.openSystemDatabaseConnection(newConfig);
    return new TracedConnection(persistencyService, con);
  }
  
  private void releasePreparedStatements()
  {
    statementCache.release();
  }

  @Override
  public PreparedStatement getPreparedStatement(String sql, int resultSetType, int concurrentType)
  {
    // Uses the current connection field, which is null while the object is closed.
    return statementCache.get(connection, sql, resultSetType, concurrentType);
  }

  @Override
  public void giveBackPreparedStatement(PreparedStatement stmt)
  {
    if (stmt == null)
    {
      return;
    }

    // Only an open connection returns statements to the cache for reuse; otherwise the statement
    // is closed and close errors are ignored.
    if (state == State.OPEN)
    {
      statementCache.giveback(stmt);
    }
    else
    {
      try
      {
        stmt.close();
      }
      catch (SQLException ex)
      {
        // ignore
      }
    }    
  }
  
  @Override
  public String toString()
  {
    // The identity hash code tells apart connections that share the same URL in log lines.
    return new StringBuilder(200).append(System.identityHashCode(this))
            .append(" ")
            .append(persistencyService.getDatabaseConnectionConfiguration().getConnectionUrl())
            .toString();
  }

  /**
   * Rebinds the owner to the calling thread without checking the previous owner.
   */
  public void setCurrentThread()
  {
    currentThread = Thread.currentThread();
  }

  void setInUseByThread(boolean inUseByThread)
  {
    if (inUseByThread)
    {
      currentThread = Thread.currentThread();
    }
    else
    {
      // The check runs while the owner is still set, so a give-back from a different thread is
      // reported against the thread that holds the connection.
      checkThreadAccess();
      currentThread = null;
    }
  }  

  private void rollbackAndClose()
  {
    // Rollback is attempted only on an open connection; a rollback failure is logged and closing
    // still follows.
    if (state == State.OPEN && connection != null)
    {
      try
      {
        // discard uncommitted work before closing
        if (!connection.getAutoCommit())
        {
          connection.rollback();
        }
      }
      catch (SQLException ex)
      {
        LOGGER.error("Could not roll back transaction", ex);
      }
    }
    closeInternal();
  }

  private void closeInternal()
  {
    if (state == State.OPEN && connection != null)
    {
      // Cached statements are released before the JDBC connection they belong to is closed.
      releasePreparedStatements();
      try
      {
        connection.close();
      }
      catch (SQLException ex)
      {
        LOGGER.warn("Could not close connection {0}.", ex, this);
      }
      connection = null;
    }
    // Set even when already closed, so calling close twice is harmless.
    state = State.CLOSED;
    LOGGER.debug("Close system database connection {0}", this);
  }

  @Override
  public void close()
  {
    rollbackAndClose();
  }

  @Override
  public boolean isOpen()
  {
    // Reflects only the recorded state, without contacting the database.
    if (state == State.OPEN)
    {
      return true;
    }
    return false;
  }

  @Override
  public PreparedStatement getPreparedStatement(String sql)
  {
    return getPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public PreparedStatement getPreparedStatement(String sql, int resultSetType)
  {
    return getPreparedStatement(sql, resultSetType, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public Connection getConnection()
  {
    return connection;
  }

  private void checkThreadAccess()
  {
    API.checkTrue(Thread.currentThread() == currentThread, "A database connection must not be used by different execution threads");
  }

  @Override
  public void rollbackTransaction()
  {
    checkThreadAccess();
    LOGGER.debug("Rollback transaction on system database connection {0}", this);
    // The rollback also closes the connection, so after this the object is CLOSED and a new open()
    // is needed for further work.
    rollbackAndClose();
  }

  @Override
  public void commitTransaction()
  {
    checkThreadAccess();
    LOGGER.debug("Commit transaction on system database connection {0}", this);
    try
    {
      // A commit keeps the connection open for the next transaction; a failure is rethrown as
      // PersistencyException.
      connection.commit();
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
  }


}
