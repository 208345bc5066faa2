/*
 * Hands out one class-level cache distributor per persistent class name and ties cache events to
 * transactions. Distribution is active only once a distributed transaction listener has been set;
 * before that, getCacheDistributor returns a shared no-op distributor that is not stored in the
 * map. Each local transaction gets at most one command, which is kept as a transaction property,
 * registered for execution and built with the current cache identifier. A locally committed
 * distributed transaction is passed to the listener, and each event of a committed transaction
 * passed to transactionCommitted is dispatched through a caller that looks up class distributors
 * by name.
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

@Singleton
public class CacheDistributor implements ICacheDistributor
{
  private static final Logger LOGGER = Logger.getPackageLogger(CacheDistributor.class);
  /**
   * Keyed by class name so that getPersistentClassCacheDistributor can look a distributor up from
   * a name alone.
   */
  private final ConcurrentMap<String, PersistentClassCacheDistributor<? extends IPersistentObject>> cacheDistributors = new ConcurrentHashMap<>();
  private String cacheIdentifier;
  private IDistributedTransactionListener distributedTransactionListener;

  @Override
  public <T extends IPersistentObject> IPersistentClassCacheDistributor<T> getCacheDistributor(Class<T> persistentClass,
          List<IDistributedEventListener> listeners)
  {
    // A no-op distributor returned before the listener is set stays a no-op, because it is never
    // stored or replaced.
    if (distributedTransactionListener != null)
    {
      // The first call for a class fixes its listeners, and later calls with another listener list
      // get the existing distributor.
      PersistentClassCacheDistributor<?> distributor = cacheDistributors.computeIfAbsent(persistentClass.getName(),
              className -> new PersistentClassCacheDistributor<T>(this, persistentClass, listeners));
      
      // The unchecked cast relies on each class name mapping to a distributor created for that
      // same class.
      return (IPersistentClassCacheDistributor<T>)distributor;
    }
    return NullPersistentClassCacheDistributor.getInstance();
  }
  
  @Override
  public DistributedCacheTransactionCommand getDistributedCacheTransactionCommand(IPersistentTransaction tx)
  {
    // The command is stored under the command class name, so repeated calls in one transaction
    // share one DistributedTransaction and register the command only once.
    DistributedCacheTransactionCommand command = (DistributedCacheTransactionCommand)tx.getProperty(DistributedCacheTransactionCommand.class.getName());
    if (command != null)
    {
      return command;
    }
    command = new DistributedCacheTransactionCommand(this, tx, new DistributedTransaction(cacheIdentifier));
    tx.setProperty(DistributedCacheTransactionCommand.class.getName(), command);
    tx.executeCommand(command);
    return command;
  }
  
  @Override
  public void distributedTransactionCommitted(DistributedTransaction tx)
  {
    LOGGER.debug("Local transaction {0} committed", tx);
    // Requires the listener to have been set; with no listener this call throws
    // NullPointerException.
    distributedTransactionListener.transactionCommitted(tx);    
  }
  
  @Override
  public void transactionCommitted(DistributedTransaction tx)
  {
    LOGGER.debug("Distributed transaction {0} commited", tx);
    // One caller serves every event of the transaction, and each event selects its handling
    // through accept.
    var caller = new DistributedPersistentClassCacheListenerCaller(this);
    for (DistributedEvent evt : tx.events())
    {
      LOGGER.debug("Distributed cache event {0} in distributed transaction {1} processed", evt, tx);
      evt.accept(caller);
    }
  }

  IDistributedEventListener getPersistentClassCacheDistributor(String persistentClassName)
  {
    return cacheDistributors.get(persistentClassName);
  }

  @Override
  public String getCacheIdentifier()
  {
    return cacheIdentifier;
  }

  @Override
  public void setCacheIdentifier(String cacheIdentifier)
  {
    this.cacheIdentifier = cacheIdentifier;
  }
  
  @Override
  public void setDistributedTransactionListener(IDistributedTransactionListener distributedTransactionListener)
  {
    this.distributedTransactionListener = distributedTransactionListener;
  }
  
  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("id", cacheIdentifier);
    return builder.toString();
  }

}
