package ch.veltavan.db.jdbc.connectionpool;

import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.MaximumIntValueSinceLastRead;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.pool2.impl.AbandonedConfig;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * Connection pool based on the Apache Commons object pool.
 * 
 * @param <Con> type of the connection
 */
public class ConnectionPool<Con>
{
  /**
   * A pool strategy indicates how to handle a connection.
   * How a connection is created, closed and validated.
   * 
   * @param <Con> type of the connection
   */
  public static interface Strategy<Con>
  {
    /**
     * Flag read from the system property <code>ch.veltavan.db.jdbc.validateConnectionOnReturn</code>.
     */
    boolean VALIDATE_CONNECTION_ON_RETURN = Boolean.getBoolean("ch.veltavan.db.jdbc.validateConnectionOnReturn");

    /**
     * @return a new connection
     * @throws SQLException
     */
    @SuppressWarnings("squid:S1130") // throws declaration
    Con createConnection() throws SQLException;

    /**
     * Close the given connection.
     * @param con
     */
    void closeConnection(Con con);

    /**
     * @return the maximum number of connections which should be available in this pool.
     */
    int getMaximalNumberOfConnections();

    /**
     * @param con a connection of this pool
     * @return the JDBC connection it holds, or <code>null</code> if it holds none
     */
    default Connection extractSqlConnection(Con con)
    {
      throw new UnsupportedOperationException("Override extractSqlConnection or validateConnection");
    }

    /**
     * Validates the given connection. By default the JDBC connection that
     * {@link #extractSqlConnection(Object)} returns is checked.
     * @param con the connection to check
     * @return <code>true</code> if the given connection is valid, otherwise <code>false</code>
     */
    default boolean validateConnection(Con con)
    {
      Connection sqlConnection = extractSqlConnection(con);
      return sqlConnection != null && DatabaseUtil.isValid(sqlConnection);
    }
  }

  private static final Logger LOGGER = Logger.getPackageLogger(ConnectionPool.class);
  /**
   * A zero duration means no background evictor thread runs, so idle connections are only checked
   * when evict() is called.
   */
  private static final Duration DISABLE_EVICDTION_RUNS = Duration.ZERO;
  private static final Duration TIME_AFTER_WHICH_CONNECTIONS_ARE_CLOSED_IF_THEY_ARE_NOT_USED =
          Duration.ofMinutes(10);
  private static final String PROPERTY_DISABLE_CONNECTION_POOL_VALIDATION =
          "ch.veltavan.db.jdbc.disableConnectionPoolValidation";
  @MInclude
  private final MaximumIntValueSinceLastRead maxUsedConnections =
          new MaximumIntValueSinceLastRead("usedConnections",
                  "Maximum number of connections that were used since the last read.");
  private final GenericObjectPool<Con> pool;
  private final InternalConnectionPoolFactory<Con> poolFactory;
  private final Strategy<Con> strategy;
  /**
   * Guards evict(): while one eviction pass runs, any other caller returns at once without
   * evicting.
   */
  private final AtomicBoolean isCleanupRunning = new AtomicBoolean(false);

  /**
   * Read once in the constructor, so changing the system property later has no effect on an
   * existing pool.
   */
  private final boolean validatePoolOnInvalidConnection;

  public ConnectionPool(Strategy<Con> strategy)
  {
    this.strategy = strategy;
    this.poolFactory = new InternalConnectionPoolFactory<>(strategy);
    this.pool = new GenericObjectPool<>(poolFactory);
    initPoolConfig();
    // Validation is on by default; setting the property to true turns off the idle check after an
    // invalid give-back.
    validatePoolOnInvalidConnection =
            !Boolean.getBoolean(PROPERTY_DISABLE_CONNECTION_POOL_VALIDATION);
  }

  @SuppressWarnings("squid:S2221") // we are catching Exception
  public Con getConnection() throws SQLException
  {
    try
    {
      return pool.borrowObject();
    }
    catch (SQLException ex)
    {
      // A SQLException from the pool or driver is rethrown as is; any other exception from
      // borrowObject is wrapped.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new SQLException(ex);
    }
    finally
    {
      // Runs on success and on failure, so the peak is sampled after every borrow attempt.
      updateMaxUsedConnections();
    }
  }

  public void giveBackConnection(Con connection)
  {
    try
    {
      // Every give-back is validated here; a connection that fails is destroyed instead of going
      // back to the idle set.
      if (poolFactory.validateConnection(connection))
      {
        pool.returnObject(connection);
      }
      else
      {
        invalidateObject(connection);
      }
    }
    finally 
    {
      updateMaxUsedConnections();
    }
  }
  
  private void invalidateObject(Con connection)
  {
    try
    {
      pool.invalidateObject(connection);
      // One invalid connection triggers a check of all idle connections.
      if (validatePoolOnInvalidConnection)
      {
        // tear down all invalidated connections
        evict();
      }
    }
    catch (Exception ex)
    {
      // Checked exceptions from the pool are wrapped so callers stay free of a throws clause.
      throw new RuntimeException(ex);
    }
  }

  private void updateMaxUsedConnections()
  {
    // Records the current active count; getUsedConnections reports the maximum seen since its last
    // call.
    maxUsedConnections.addValue(pool.getNumActive());
  }

  /**
   * Updates the pool configuration, validates all idle connections and destroys the invalid ones.
   */
  public void cleanup()
  {
    try
    {
      updatePoolConfig();
      evict();
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  @SuppressWarnings("squid:S1130") // exception is part of the contract
  private void evict() throws Exception 
  {
    // Only one caller wins the flag; a concurrent call skips eviction entirely rather than
    // waiting.
    if (isCleanupRunning.compareAndSet(false, true))
    {
      try
      {
        pool.evict();
      }
      finally
      {
        isCleanupRunning.set(false);
        updateMaxUsedConnections();
      }
    }
  }

  private void initPoolConfig()
  {
    // test all connections and remove the invalid ones all at once
    pool.setNumTestsPerEvictionRun(Integer.MAX_VALUE);
    // still disable automatic cleanup but still allow on demand cleanup as needed
    pool.setDurationBetweenEvictionRuns(DISABLE_EVICDTION_RUNS);
    // prevent unnecessary reconnects and keep connections persistent
    // even if no borrow requests occured for that duration
    pool.setMinEvictableIdleDuration(TIME_AFTER_WHICH_CONNECTIONS_ARE_CLOSED_IF_THEY_ARE_NOT_USED);
    // Makes evict() run validateObject on each idle connection and destroy those that fail.
    pool.setTestWhileIdle(true);
    pool.setAbandonedConfig(new AbandonedConfig());
    updatePoolConfig();
  }

  private void updatePoolConfig()
  {
    // Re-read on every cleanup, so a changed maximum takes effect without creating a new pool.
    int maxConnections = strategy.getMaximalNumberOfConnections();
    pool.setMaxTotal(maxConnections);
    // maxIdle equals maxTotal, so a returned connection is never closed just because too many are
    // idle.
    pool.setMaxIdle(maxConnections);
  }

  /**
   * Closes all stored connections.
   */
  public void closeAll()
  {
    // The first clear destroys the idle connections. The active ones are then returned, which
    // makes them idle, and the second clear destroys those.
    pool.clear();
    giveBackAllStillActiveConnections();
    pool.clear();
    updateMaxUsedConnections();
  }

  private void giveBackAllStillActiveConnections()
  {
    var connections = getAllConnections();
    for (var connection : connections)
    {
      try
      {
        // Failures are logged per connection, so one bad return does not stop the rest.
        pool.returnObject(connection);
      }
      catch (Exception ex)
      {
        LOGGER.error("Close of connection in closeAllConnections failed.", ex);
      }
    }
  }
  
  public List<Con> getAllConnections()
  {
    return poolFactory.getAllConnections();
  }

  @MAttribute(description = "Number of open connections to the database")
  public int getOpenConnections()
  {
    // Counts borrowed and idle connections together.
    return pool.getNumActive() + pool.getNumIdle();
  }

  public GenericObjectPool<Con> getInternalPool()
  {
    return pool;
  }

  public int getUsedConnections()
  {
    // Reading resets the maximum, so two calls in a row can return different values.
    return maxUsedConnections.getMaximumValueAndReset();
  }

  public int getActiveConnections()
  {
    return pool.getNumActive();
  }

}
