/*
 * Persistency service for the HSQLDB system database: it sets HSQLDB connection properties, adapts
 * filters, maps login errors and supplies limit/offset paging. Row locking for update is done in
 * memory instead of through SQL. lockObjectForUpdate queues a command on the transaction, and when
 * the command runs it calls getLock. getLock finds or creates a PersistentObjectLock in the shared
 * locks map, registers the transaction as waiting and blocks in gain. When the transaction ends,
 * postEnded calls release, which frees the lock and either wakes waiters or drops the map entry;
 * monitors are always taken map first, then lock.
 */
package ch.veltavan.ivy.persistence.db.hsqldb;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.PersistentObjectKey;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.db.sql.paging.IPagingStrategyFactory;
import ch.veltavan.ivy.persistence.db.sql.paging.LimitOffsetPagingStrategy;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.log.Logger;
import ch.veltavan.logicalexpression.BooleanExpression;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Strings;

/**
 * System specific Database persistency service for the hsqldb system database.
 */
@Singleton
@StartAfter(IJobManager.class)
public class DatabasePersistencyServiceHsqlDb extends DatabasePersistencyService
{
  /**
   * Lock messages are logged under the PersistentObjectLock category rather than the service's
   * own.
   */
  private static final Logger LOCK_LOGGER = Logger.getLogger(PersistentObjectLock.class);
  /**
   * Shared by all transactions and guarded by synchronizing on the map itself; release removes an
   * entry once its lock is free and nobody waits.
   */
  private final Map<PersistentObjectKey, PersistentObjectLock> locks = new HashMap<>();

  @Inject
  public DatabasePersistencyServiceHsqlDb(IConnectionPool connectionPool, ICacheDistributor cacheDistributor,
          IJobManager jobManager, @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection") boolean needDecoupledTransactionConnection)
  {
    // The injected path is the runtime one (isRuntime true).
    this(connectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  public DatabasePersistencyServiceHsqlDb(IConnectionPool connectionPool, ICacheDistributor cacheDistributor)
  {
    // Non-runtime instance: no job manager and no decoupled transaction connection.
    this(connectionPool, cacheDistributor, null, false, false);
  }
  
  private DatabasePersistencyServiceHsqlDb(IConnectionPool connectionPool, ICacheDistributor cacheDistributor,
      IJobManager jobManager, boolean isRuntime,
          boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntime, needDecoupledTransactionConnection);
    // Identifier generation for this service uses the HSQLDB-specific read-then-write SQL.
    init(new DbIdentifierHsqlDb(this));
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases)
  {
    // The aliases are ignored; only LIKE-family relations on columns are rewritten by the visitor.
    return (BooleanExpression)filter.acceptVisitor(new HsqldbSqlFilterAdapterVisitor());
  }

  @Override
  public String getSqlClauseToLockForUpdateAfterWhere()
  {
    // No SQL lock clause is appended; locking for update is provided by lockObjectForUpdate and
    // the in-memory locks.
    return "";
  }
  
  protected PersistentObjectLock getLock(IPersistentTransaction tx, PersistentObjectKey key)
  {
    PersistentObjectLock lock;
    // Registering as a waiter inside the map monitor means a concurrent release, which also holds
    // the map, sees the waiter and notifies instead of removing this entry.
    synchronized (locks)
    {
      lock = locks.get(key);
      if (lock == null)
      {
        lock = new PersistentObjectLock(key);
        locks.put(key, lock);
      }
      lock.addWaitingTransaction(tx);
    }
    // Blocking happens outside the map monitor so a waiting transaction does not stall lookups or
    // releases for other keys.
    lock.gain(tx);
    return lock;
  }

  @Override
  public void lockObjectForUpdate(IPersistentTransaction tx, Class<?> persistentClass, Object key)
  {
    // The lock is taken when the command executes and released in postEnded once the transaction
    // ends.
    tx.executeCommand(new LockObjectForUpdateCommand(tx, new PersistentObjectKey(persistentClass, key)));
  }

  private final class PersistentObjectLock
  {
    // milliseconds
    private static final int LOCK_TIMEOUT = 60000;

    /**
     * Null while the lock is free.
     */
    private IPersistentTransaction fOwner;
    /**
     * Transactions between registration in getLock and a successful gain, timeout or interrupt;
     * while non-empty the lock stays in the map.
     */
    private final Set<IPersistentTransaction> waitingTransactions = new HashSet<>(8);
    private final PersistentObjectKey fKey;
    /**
     * How often the owner gained the lock; each gain is matched by one release.
     */
    private int holdCount;

    public PersistentObjectLock(PersistentObjectKey key)
    {
      fKey = key;
    }

    void release()
    {
      synchronized (locks)
      {
        synchronized (this)
        {
          // Reentrant release: an owner that gained twice has holdCount 2, so the first release
          // leaves 1 and returns, and only the second frees the lock.
          if (--holdCount > 0)
          {
            return;
          }
          LOCK_LOGGER.debug("Transaction {0} released lock {1}", fOwner, fKey);
          fOwner = null;
          // Woken waiters re-check fOwner in gain's loop, and one of them takes ownership.
          if (waitingTransactions.isEmpty())
          {
            locks.remove(fKey);
          }
          else
          {
            this.notifyAll();
          }
        }
      }
    }

    void addWaitingTransaction(IPersistentTransaction tx)
    {
      synchronized (this)
      {
        waitingTransactions.add(tx);
      }
    }

    void gain(IPersistentTransaction tx)
    {
      // Absolute deadline 60 s from now; each wait may wake early on notifyAll, so the deadline is
      // checked after every wake-up.
      Date timeout = new Date(new Date().getTime() + LOCK_TIMEOUT);
      synchronized (this)
      {
        // A transaction that already owns the lock passes straight through (re-entry).
        while (fOwner != null && !fOwner.equals(tx))
        {
          try
          {
            LOCK_LOGGER.debug("Block transaction {0} till lock {1} is release by transaction {2}.", tx, fKey, fOwner);
            wait(LOCK_TIMEOUT);
          }
          catch (InterruptedException ex)
          {
            // Deregister before failing so the entry can still be removed, restore the interrupt
            // flag and rethrow unchecked.
            waitingTransactions.remove(tx);
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
          }
          // Time out only if someone still holds the lock; if it was freed right at the deadline
          // the loop exits and the lock is gained.
          if (timeout.before(new Date()) && fOwner != null)
          {
            waitingTransactions.remove(tx);
            LOCK_LOGGER.warn("Timeout while transaction {0} gaining lock on persistent object {1}. Lock is gained by transaction {2}. "
                    + "Transactions {3} are still waiting to gain the lock.", tx, fKey, fOwner, waitingTransactions);
            throw new PersistencyException("Timeout while gaining lock on persistent object '" + fKey + "'");
          }
        }
        waitingTransactions.remove(tx);
        // Re-gain by the owner increments the count; a new owner starts at 1.
        holdCount = tx.equals(fOwner) ? holdCount + 1 : 1;
        fOwner = tx;
        LOCK_LOGGER.debug("Transaction {0} gained lock {1}", tx, fKey);
      }
    }
  }

  @Override
  public void updateConnectionConfigurationBeforeConnection(DatabaseConnectionConfiguration dbConnectionConfiguration)
  {
    // Properties are set on the configuration before the connection is opened.
    dbConnectionConfiguration.setProperty("sql.nulls_order", "false");
    // switch HSQLDB to MVCC mode
    dbConnectionConfiguration.setProperty("hsqldb.tx", "mvcc");
    dbConnectionConfiguration.setProperty("sql.enforce_tdc_delete", "false");
    dbConnectionConfiguration.setProperty("hsqldb.log_size", "2048");
    // This one is a JVM-wide system property, not a connection property, so it affects every
    // HSQLDB use in the process.
    System.setProperty("hsqldb.reconfig_logging", "false");
    dbConnectionConfiguration.setProperty("hsqldb.tx_interrupt_rollback", "true");
  }

  private final class LockObjectForUpdateCommand extends PersistentTransactionCommand
  {
    private final IPersistentTransaction tx;
    private final PersistentObjectKey key;
    private PersistentObjectLock lock;

    public LockObjectForUpdateCommand(IPersistentTransaction tx, PersistentObjectKey key)
    {
      this.key = key;
      this.tx = tx;
    }

    @Override
    public void postEnded()
    {
      // Lock is null if execute never ran or getLock threw, so there is nothing to release.
      if (lock != null)
      {
        lock.release();
      }
    }

    @Override
    public void execute()
    {
      // May block up to the lock timeout; on timeout or interrupt it throws and lock stays null.
      lock = getLock(tx, key);
    }
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return WellKnownDatabaseProduct.HSQLDB;
  }

  @Override
  public IPagingStrategyFactory getPagingStrategyFactory()
  {
    // Each factory call constructs a new LimitOffsetPagingStrategy.
    return LimitOffsetPagingStrategy::new;
  }

  @Override
  public ConnectionState getFailedConnectionState(String errorMessage)
  {
    // Case-insensitive substring match; null means no specific failure state is recognized.
    if (Strings.CI.contains(errorMessage, "User not found"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    return null;
  }

  @Override
  public boolean isCaseSensitive()
  {
    return true;
  }
}
