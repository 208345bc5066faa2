package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * Used where decoupled transaction connections are not supported: connections are never registered
 * or found.
 */
public class DummyDecoupledTransactionConnectionManager extends DecoupledTransactionConnectionManager
{

  @Override
  public synchronized boolean addConnection(IDatabaseConnection con)
  {
    return false;
  }

  @Override
  public synchronized IDatabaseConnection removeConnection(IDatabaseConnection con)
  {
    return null;
  }
  
  @Override
  public synchronized IDatabaseConnection getConnection(IPersistentTransaction transaction) throws PersistencyException
  {
    // Unchecked, so it is thrown even though only PersistencyException is declared.
    throw new IllegalStateException("Decoupled transaction connnections are not supported in this configuration");
  }

}
