/*
 * Adapts a ConnectionPool.Strategy to the Apache Commons pool factory contract. It hands creation,
 * closing and validation to the strategy. It also tracks every connection it has created and not
 * yet destroyed, so that connections stay reachable while they are borrowed.
 */
package ch.veltavan.db.jdbc.connectionpool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public final class InternalConnectionPoolFactory<Con> extends BasePooledObjectFactory<Con>
{
  private final ConnectionPool.Strategy<Con> strategy;
  /**
   * This is a concurrent set because the pool can create and destroy objects from different
   * borrowing threads. An entry is added on create and removed on destroy.
   */
  private final Set<Con> allConnections = ConcurrentHashMap.newKeySet();
  
  public InternalConnectionPoolFactory(ConnectionPool.Strategy<Con> strategy)
  {
    this.strategy = strategy;
  }

  @Override
  public Con create() throws Exception
  {
    Con connection = strategy.createConnection();
    allConnections.add(connection);
    return connection;
  }

  @Override
  public PooledObject<Con> wrap(Con connection)
  {
    return new DefaultPooledObject<>(connection);
  }

  @Override
  public void destroyObject(PooledObject<Con> connection) throws Exception
  {
    Con con = connection.getObject();
    allConnections.remove(con);
    strategy.closeConnection(con);
  }

  @Override
  public boolean validateObject(PooledObject<Con> connection)
  {
    return validateConnection(connection.getObject());
  }

  boolean validateConnection(Con connection)
  {
    return strategy.validateConnection(connection);
  }
  
  public List<Con> getAllConnections()
  {
    // Returns a snapshot copy, so callers can iterate over it while connections are being created
    // or destroyed.
    return new ArrayList<>(allConnections);
  }

}
