/*
 * Transaction that holds at most one database connection at a time. The connection is either
 * passed in or taken from the database on the first getDbConnection call. A stopwatch starts when
 * the connection is obtained and stops when commit or rollback returns it. Prepared statements
 * come straight from the connection unless setBatchMode installs a BatchMode, which then handles
 * them.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;

import com.axonivy.jmx.util.OperationExecutionCounter;

import java.sql.PreparedStatement;

/**
 * Standard implementation of a persistent transaction for databases.
 */
public class DatabaseTransaction extends AbstractPersistentTransaction
{
  private IDatabaseConnection connection;
  private final DatabasePersistencyService database;
  private OperationExecutionCounter.StopWatch executionTimeWatch;
  private BatchMode batchMode;

  public DatabaseTransaction(DatabasePersistencyService database)
  {
    this.database = database;
  }

  /**
   * With a non-null connection the stopwatch starts at once; with null, it starts when
   * getDbConnection first acquires one.
   */
  DatabaseTransaction(DatabasePersistencyService database, IDatabaseConnection databaseConnection)
  {
    this.database = database;
    this.connection = databaseConnection;
    if (databaseConnection != null)
    {
      executionTimeWatch = database.getTransactionsExecutionCounter().start();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void commit()
  {
    // Unbinding happens even when no connection was ever acquired.
    database.unbindTransactionFromThread();
    if (connection != null)
    {
      connection.commitTransaction();
      database.giveBackDatabaseConnection(connection);
      // The stopwatch is stopped only here, inside the non-null branch, which pairs it with the
      // start done when the connection was acquired.
      executionTimeWatch.stop();
      connection = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void rollback()
  {
    database.unbindTransactionFromThread();
    if (connection != null)
    {
      // The finally block returns the connection, counts the error and stops the stopwatch even if
      // the rollback itself throws.
      try
      {
        connection.rollbackTransaction();
      }
      finally
      {
        database.giveBackDatabaseConnection(connection);
        connection = null;
        database.increaseErrors();
        executionTimeWatch.stop();
      }
    }
  }

  /**
   * Returns the database connection that is associated with this transaction
   * 
   * @return database connection
   */
  public IDatabaseConnection getDbConnection()
  {
    // isRunning comes from the superclass; once it reports the transaction as ended, no new
    // connection is opened.
    if (!isRunning())
    {
      throw new PersistencyException("Transaction is already commited or rollbacked");
    }
    if (connection == null)
    {
      // A connection is taken only on first demand, so a transaction that never touches the
      // database never takes one.
      connection = database.getDatabaseConnection();
      executionTimeWatch = database.getTransactionsExecutionCounter().start();
    }
    return connection;
  }

  @Override
  public void setBatchMode()
  {
    // The BatchMode constructor calls getDbConnection, so a connection is acquired now; calling
    // this again replaces the earlier BatchMode.
    this.batchMode = new BatchMode(this);
  }

  @Override
  public boolean isDirectMode()
  {
    if (batchMode == null)
      return true;
    else
      return false;
  }

  /**
   * Give back prepared statement.
   */
  public void giveBackPreparedStatement(PreparedStatement stmt)
  {
    // Statements are given back along the same route they were obtained. In batch mode, batched
    // INSERT and UPDATE statements stay held until their pre-commit command runs them.
    if (this.isDirectMode())
      this.getDbConnection().giveBackPreparedStatement(stmt);
    else
      batchMode.giveBackPreparedStatement(stmt);
  }

  /**
   * Get prepared statement from the pool.
   */
  public PreparedStatement getPreparedStatement(String sql)
  {
    if (this.isDirectMode())
      return this.getDbConnection().getPreparedStatement(sql);
    else
      return batchMode.getPreparedStatement(sql);
  }

}
