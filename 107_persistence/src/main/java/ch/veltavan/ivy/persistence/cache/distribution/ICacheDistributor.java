package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Handles the collection of cache updates from the ongoing transaction and sending a {@link DistributedTransaction} to
 * the {@link ch.veltavan.ivy.cluster.restricted.IClusterChannel} on transaction commit.
 */
@ImplementedBy(CacheDistributor.class)
public interface ICacheDistributor extends IDistributedTransactionListener {

  String getCacheIdentifier();

  void setCacheIdentifier(String cacheIdentifier);

  /**
   * Without a listener, getCacheDistributor hands out null objects and nothing is distributed.
   */
  void setDistributedTransactionListener(IDistributedTransactionListener distributedTransactionListener);

  <T extends IPersistentObject> IPersistentClassCacheDistributor<T> getCacheDistributor(Class<T> persistentClass,
          List<IDistributedEventListener> listeners);

  /**
   * Local side: called once the local transaction has committed.
   */
  void distributedTransactionCommitted(DistributedTransaction tx);

  /**
   * Repeated calls within one persistent transaction return the same command.
   */
  DistributedCacheTransactionCommand getDistributedCacheTransactionCommand(IPersistentTransaction persistentTransaction);

}
