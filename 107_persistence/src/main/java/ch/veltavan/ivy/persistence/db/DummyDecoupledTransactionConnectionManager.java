/*
 * Stands in for a decoupled-transaction connection manager that never holds connections: adding is
 * refused, removing yields null and asking for a connection throws IllegalStateException.
 */
package ch.veltavan.ivy.persistence.db;

public class DummyDecoupledTransactionConnectionManager extends DecoupledTransactionConnectionManager
{

  @Override
  public synchronized boolean addConnection(IDatabaseConnection con)
  {
    return false;
  }

  @Override
  public synchronized IDatabaseConnection removeConnection()
  {
    return null;
  }
  
  @Override
  public synchronized IDatabaseConnection getConnection()
  {
    throw new IllegalStateException("Decoupled transaction connnections are not supported in this configuration");
  }

}
