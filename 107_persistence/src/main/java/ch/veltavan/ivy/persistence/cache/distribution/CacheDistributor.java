/*
 * Keeps one per-class distributor for each persistent class name and connects local transactions
 * to cluster distribution. On the way out, each per-class distributor asks
 * getDistributedCacheTransactionCommand for the command bound to the current transaction and
 * appends events to its DistributedTransaction. After commit, that command calls
 * distributedTransactionCommitted, which hands the whole batch to the transaction listener. On the
 * way in, transactionCommitted walks a received batch and dispatches each event, through a
 * visitor, to the distributor registered under the event's class name. Identifier and listener are
 * plain fields set from outside and read when distributors and commands are created.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.log.Logger;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The {@link CacheDistributor} handles {@link DistributedEvent}'s (received & sent).
 * <ul>
 * <li>Receive: It calls the cache technology specific event processor: {@link IDistributedEventListener}</li>
 * <li>Send: It writes the received cache event to the {@link DistributedTransaction}</li>
 * </ul>
 * <p>
 * The {@link IPersistentClassCacheDistributor}'s are managed per persistent class, 1 per class.
 */
@Singleton
public class CacheDistributor implements ICacheDistributor {

  private static final Logger LOGGER = Logger.getPackageLogger(CacheDistributor.class);

  /**
   * Keyed by fully qualified class name. It is written when distributors are requested and read
   * while received batches are dispatched, so it must allow concurrent access.
   */
  private final ConcurrentMap<String, PersistentClassCacheDistributor<? extends IPersistentObject>> cacheDistributors = new ConcurrentHashMap<>();

  private String cacheIdentifier;
  private IDistributedTransactionListener distributedTransactionListener;

  /**
   * Without a transaction listener distribution is off: a shared do-nothing distributor is
   * returned and nothing is stored in the map. computeIfAbsent keeps the first distributor per
   * class, so listeners passed in later calls for the same class are ignored.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T extends IPersistentObject> IPersistentClassCacheDistributor<T> getCacheDistributor(Class<T> persistentClass, List<IDistributedEventListener> listeners) {
    if (distributedTransactionListener != null) {
      var distributor = cacheDistributors.computeIfAbsent(persistentClass.getName(),
              className -> new PersistentClassCacheDistributor<T>(this, persistentClass, listeners));
      return (IPersistentClassCacheDistributor<T>) distributor;
    }
    return NullPersistentClassCacheDistributor.getInstance();
  }

  /**
   * Gets the {@link DistributedCacheTransactionCommand} for the transaction. This will create the distributed
   * transaction if needed and will register for the transaction life cycle events
   * 
   * @param tx
   * @return instance
   */
  @Override
  public DistributedCacheTransactionCommand getDistributedCacheTransactionCommand(IPersistentTransaction tx) {
    // The command is stored as a transaction property under its class name. Every event of one
    // transaction, from any persistent class, therefore lands in the same DistributedTransaction,
    // stamped with the identifier current at creation.
    var command = (DistributedCacheTransactionCommand) tx.getProperty(DistributedCacheTransactionCommand.class.getName());
    if (command != null) {
      return command;
    }
    command = new DistributedCacheTransactionCommand(this, tx, new DistributedTransaction(cacheIdentifier));
    tx.setProperty(DistributedCacheTransactionCommand.class.getName(), command);
    // Registers the command with the transaction; its postCommit is the route back to
    // distributedTransactionCommitted.
    tx.executeCommand(command);
    return command;
  }

  @Override
  public void distributedTransactionCommitted(DistributedTransaction tx) {
    // Expects the transaction listener to have been set; it receives the batch with all events
    // collected in the local transaction.
    LOGGER.debug("Local transaction {0} committed", tx);
    distributedTransactionListener.transactionCommitted(tx);
  }

  @Override
  public void transactionCommitted(DistributedTransaction tx) {
    LOGGER.debug("Distributed transaction {0} commited", tx);
    // One caller per received batch. It resolves each event's class name to the registered
    // distributor, skips classes with none on this node, and keeps the events in list order.
    var caller = new DistributedPersistentClassCacheListenerCaller(this);
    for (var event : tx.events()) {
      LOGGER.debug("Distributed cache event {0} in distributed transaction {1} processed", event, tx);
      event.accept(caller);
    }
  }

  /**
   * Returns null when no distributor was created for the class name; the caller checks for that.
   */
  IDistributedEventListener getPersistentClassCacheDistributor(String persistentClassName) {
    return cacheDistributors.get(persistentClassName);
  }

  @Override
  public String getCacheIdentifier() {
    return cacheIdentifier;
  }

  @Override
  public void setCacheIdentifier(String cacheIdentifier) {
    this.cacheIdentifier = cacheIdentifier;
  }

  @Override
  public void setDistributedTransactionListener(
          IDistributedTransactionListener distributedTransactionListener) {
    this.distributedTransactionListener = distributedTransactionListener;
  }

  @Override
  public String toString() {
    var builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("id", cacheIdentifier);
    return builder.toString();
  }

}
