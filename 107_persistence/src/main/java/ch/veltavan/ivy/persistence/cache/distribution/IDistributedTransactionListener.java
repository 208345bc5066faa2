package ch.veltavan.ivy.persistence.cache.distribution;

/**
 * Listener for a distributed transaction currently used for {@link CacheDistributor} -> {@link ch.veltavan.ivy.cluster.restricted.IClusterChannel}
 */
public interface IDistributedTransactionListener {

  /**
   * Receives a whole committed transaction; events are never delivered one at a time here.
   */
  void transactionCommitted(DistributedTransaction tx);

}
