/*
 * Adapts the database persistence service to HSQLDB: connection properties, filter rewriting,
 * limit/offset paging, login-error mapping and case sensitivity. Locking an object for update adds
 * no SQL clause here. Instead, lockObjectForUpdate runs a command that takes an in-memory lock
 * keyed by class and key, and releases it when the command's postEnded runs. Lock objects live in
 * a shared map guarded by its own monitor, and each lock guards its owner and waiters with its own
 * monitor. The nesting is always the map first, then the lock.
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

@Singleton
@StartAfter(IJobManager.class)
public class DatabasePersistencyServiceHsqlDb extends DatabasePersistencyService {

  /**
   * Lock events are logged under the lock class's name, separate from the service's own logging.
   */
  private static final Logger LOCK_LOGGER = Logger.getLogger(PersistentObjectLock.class);

  /**
   * Entries are created on demand and removed on the last release once no transaction is waiting.
   * Access must hold the map's monitor.
   */
  private final Map<PersistentObjectKey, PersistentObjectLock> locks = new HashMap<>();

  @Inject
  public DatabasePersistencyServiceHsqlDb(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor, IJobManager jobManager,
          @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection") boolean needDecoupledTransactionConnection) {
    // The injected constructor marks the service as runtime.
    this(connectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  public DatabasePersistencyServiceHsqlDb(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor) {
    // Non-runtime variant with no job manager and no decoupled transaction connection.
    this(connectionPool, cacheDistributor, null, false, false);
  }

  private DatabasePersistencyServiceHsqlDb(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor, IJobManager jobManager,
          boolean isRuntime, boolean needDecoupledTransactionConnection) {
    super(connectionPool, cacheDistributor, jobManager, isRuntime, needDecoupledTransactionConnection);

    // Installs the HSQLDB identifier handling once the base class is set up.
    init(new DbIdentifierHsqlDb(this));
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases) {
    // The filter is rewritten by the HSQLDB visitor, and the aliases do not affect the result.
    return filter.acceptVisitor(new HsqldbSqlFilterAdapterVisitor());
  }
  
  @Override
  public String getSqlClauseToLockForUpdateAfterWhere() {
    // No SQL row-lock clause is added, because updates are serialized through the in-memory locks
    // below.
    return "";
  }

  /**
   * The transaction is registered as a waiter while the map monitor is still held. Since release
   * also takes that monitor and removes an entry only when there are no waiters, the entry cannot
   * be dropped between lookup and gain.
   */
  protected PersistentObjectLock getLock(IPersistentTransaction tx, PersistentObjectKey key) {
    PersistentObjectLock lock;
    synchronized (locks) {
      lock = locks.get(key);
      if (lock == null) {
        lock = new PersistentObjectLock(key);
        locks.put(key, lock);
      }
      lock.addWaitingTransaction(tx);
    }
    // gain runs outside the map monitor, so blocking on one key never stalls lookups or releases
    // for other keys.
    lock.gain(tx);

    return lock;
  }

  private final class PersistentObjectLock {
    private IPersistentTransaction fOwner;
    private final Set<IPersistentTransaction> waitingTransactions = new HashSet<>(8);
    /**
     * 60000 ms serves both as each wait slice and as the overall deadline in gain.
     */
    private static final int LOCK_TIMEOUT = 60000;
    private final PersistentObjectKey fKey;
    /**
     * Counts reentrant gains by the current owner. The lock is freed only when this count drops to
     * zero.
     */
    private int holdCount;

    public PersistentObjectLock(PersistentObjectKey key) {
      fKey = key;
    }

    /**
     * Takes the map monitor, then this lock's monitor, the same order used by getLock. For
     * example, an owner that gained twice has holdCount 2. The first release brings it to 1 and
     * returns; the second clears the owner.
     */
    void release() {
      synchronized (locks) {
        synchronized (this) {
          if (--holdCount > 0) {
            return;
          }
          LOCK_LOGGER.debug("Transaction {0} released lock {1}", fOwner, fKey);
          fOwner = null;
          // With no waiters the entry leaves the map. Otherwise every waiter is woken to compete
          // for ownership.
          if (waitingTransactions.isEmpty()) {
            locks.remove(fKey);
          }
          else {
            notifyAll();
          }
        }
      }
    }

    void addWaitingTransaction(IPersistentTransaction tx) {
      synchronized (this) {
        waitingTransactions.add(tx);
      }
    }

    void gain(IPersistentTransaction tx) {
      // The deadline is fixed once here, so spurious or repeated wakeups do not extend the total
      // wait.
      Date timeout = new Date(new Date().getTime() + LOCK_TIMEOUT);

      synchronized (this) {
        // Re-checked after every wakeup because another waiter may take ownership first. The
        // current owner passes straight through, which makes the lock reentrant.
        while (fOwner != null && !fOwner.equals(tx)) {
          try {
            LOCK_LOGGER.debug("Block transaction {0} till lock {1} is release by transaction {2}.", tx, fKey, fOwner);
            wait(LOCK_TIMEOUT);
          }
          catch (InterruptedException ex) {
            // The waiter removes itself before propagating, so a later release can still drop the
            // entry.
            waitingTransactions.remove(tx);
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
          }

          // Example: a gain started at time 0 has its deadline at 60000. If the wait returns after
          // that and the lock is still owned, the transaction gives up with a
          // PersistencyException.
          if (timeout.before(new Date()) && fOwner != null) {
            waitingTransactions.remove(tx);
            LOCK_LOGGER.warn("Timeout while transaction {0} gaining lock on persistent object {1}. Lock is gained by transaction {2}. Transactions {3} are still waiting to gain the lock.", tx, fKey, fOwner, waitingTransactions);
            throw new PersistencyException(
                    "Timeout while gaining lock on persistent object '" + fKey + "'");
          }
        }
        waitingTransactions.remove(tx);
        // A reentrant gain increments the count, while a new owner starts at 1.
        holdCount = tx.equals(fOwner) ? holdCount + 1 : 1;
        fOwner = tx;
        LOCK_LOGGER.debug("Transaction {0} gained lock {1}", tx, fKey);
      }
    }
  }

  @Override
  public void lockObjectForUpdate(IPersistentTransaction tx, Class<?> persistentClass, Object key) {
    tx.executeCommand(new LockObjectForUpdateCommand(tx, new PersistentObjectKey(persistentClass, key)));
  }

  private final class LockObjectForUpdateCommand extends PersistentTransactionCommand {
    private final IPersistentTransaction tx;
    private final PersistentObjectKey key;
    /**
     * Set only when execute succeeds, so postEnded releases only a lock that was actually gained.
     */
    private PersistentObjectLock lock;

    public LockObjectForUpdateCommand(IPersistentTransaction tx, PersistentObjectKey key) {
      this.key = key;
      this.tx = tx;
    }

    @Override
    public void postEnded() {
      if (lock != null) {
        lock.release();
      }
    }

    @Override
    public void execute() {
      lock = getLock(tx, key);
    }

  }

  @Override
  public void updateConnectionConfigurationBeforeConnection(
          DatabaseConnectionConfiguration dbConnectionConfiguration) {
    // Applied to the configuration before connecting. hsqldb.tx set to mvcc selects HSQLDB's
    // multi-version concurrency transaction mode.
    dbConnectionConfiguration.setProperty("sql.nulls_order", "false");
    dbConnectionConfiguration.setProperty("hsqldb.tx", "mvcc");
    dbConnectionConfiguration.setProperty("sql.enforce_tdc_delete", "false");
    dbConnectionConfiguration.setProperty("hsqldb.log_size", "2048");
    // This is a JVM-wide system property, not a per-connection setting, so it affects every HSQLDB
    // use in the process.
    System.setProperty("hsqldb.reconfig_logging", "false");
    dbConnectionConfiguration.setProperty("hsqldb.tx_interrupt_rollback", "true");
  }

  @Override
  public DatabaseProduct getDatabaseProduct() {
    return WellKnownDatabaseProduct.HSQLDB;
  }

  @Override
  public IPagingStrategyFactory getPagingStrategyFactory() {
    // The constructor reference serves as the factory, creating a limit/offset strategy on each
    // request.
    return LimitOffsetPagingStrategy::new;
  }

  @Override
  public ConnectionState getFailedConnectionState(String errorMessage) {
    // A case-insensitive match that is also null-safe. Any other message, or null, yields a null
    // state.
    if (Strings.CI.contains(errorMessage, "User not found")) {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    return null;
  }

  @Override
  public boolean isCaseSensitive() {
    return true;
  }
}
