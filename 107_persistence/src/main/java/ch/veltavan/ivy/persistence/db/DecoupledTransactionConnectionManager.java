package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.internal.db.IvyDatabaseConnection;

/**
 * Manages decoupled connection transactions. It ensures that only one connection is used for similar
 * decoupled transactions running in parallel.
 *
 * This class manages the first connection used and gives it back only after all similar decoupled
 * transactions are closed.
 */
public class DecoupledTransactionConnectionManager
{
  private int managedDatabaseConnections = 0;
  private IDatabaseConnection connection;
  private boolean inUse;

  /**
   * Adds the a connection as managed connection. If another connection is already managed, it
   * only increments the managed connection counter, but doesn't manage the given connection.
   *
   * @param dbConnection
   * @return boolean - true if the passed connection should be used for the decoupled transaction
   */
  public synchronized boolean addConnection(IDatabaseConnection dbConnection)
  {
    boolean result = false;
    // A count at or below zero starts a new round, so a connection left from the previous round is
    // dropped.
    if (managedDatabaseConnections <= 0)
    {
      managedDatabaseConnections = 0;
      connection = null;
    }
    if (connection == null)
    {
      connection = dbConnection;
      result = true;
    }
    // Every caller is counted, including those whose own connection was not taken.
    managedDatabaseConnections++;
    return result;
  }

  /**
   * Decrements the managed connection counter.
   * Returns the managed connection once it is no longer used or is closed, otherwise null.
   *
   * @return IDatabaseConnection
   */
  public synchronized IDatabaseConnection removeConnection()
  {
    managedDatabaseConnections--;
    if (managedDatabaseConnections > 0)
    {
      // While other users remain, the connection is kept unless it has been closed. A closed
      // connection is released early and cleared.
      if (connection == null || connection.isOpen())
      {
        return null;
      }
    }
    else
    {
      managedDatabaseConnections = 0;
    }

    if (connection instanceof IvyDatabaseConnection)
    {
      ((IvyDatabaseConnection)connection).setCurrentThread();
    }

    IDatabaseConnection unusedConnection = connection;
    connection = null;
    return unusedConnection;
  }

  /**
   * Notifies about the free usage of the IDatabaseConnection
   */
  public synchronized void givebackConnection()
  {
    inUse = false;
    notifyAll();
  }

  /**
   * Returns a managed IDatabaseConnection.
   * Waits while the managed connection is in use.
   * If no managed connection exists or it is not open, an exception is thrown.
   *
   * @return IDatabaseConnection
   * @throws PersistencyException
   */
  public synchronized IDatabaseConnection getConnection()
  {
    // An interrupt does not end the wait. The loop simply checks inUse again.
    while(inUse)
    {
      try
      {
        wait();
      }
      catch (InterruptedException ex)
      {
      }
    }
    if (managedDatabaseConnections <= 0)
    {
      throw new PersistencyException("Decoupled transaction manager cannot provide connection, ensure that current transaction has requested a database connection before calling this method!");
    }
    if (connection == null || !connection.isOpen())
    {
      throw new PersistencyException("Decoupled transaction manager cannot provide functioning connection!");
    }
    if (connection instanceof IvyDatabaseConnection)
    {
      ((IvyDatabaseConnection)connection).setCurrentThread();
    }
    // Every successful call must be followed by givebackConnection, or later callers wait
    // indefinitely.
    inUse = true;
    return connection;
  }

  /**
   * Stop this TransactionConnectionManager and reset all internal fields.
   */
  public synchronized void stop()
  {
    connection = null;
    managedDatabaseConnections = 0;
  }
}
