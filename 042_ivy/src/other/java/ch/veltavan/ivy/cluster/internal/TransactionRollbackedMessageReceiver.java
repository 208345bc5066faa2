/*
 * Handles a transaction-rolled-back request from the cluster channel by passing the transaction it
 * carries to the cache distributor and answering with the shared success response.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.message.TransactionRollbackedMessage;
import ch.veltavan.ivy.cluster.restricted.AbstractClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;

import org.jgroups.Address;

public class TransactionRollbackedMessageReceiver extends AbstractClusterChannelMessageReceiver
{
  private final ICacheDistributor fCacheDistributor;

  public TransactionRollbackedMessageReceiver(ICacheDistributor cacheDistributor, ClusterManager clusterManager)
  {
    // The cluster manager goes only to the base class; this class keeps just the distributor.
    super(clusterManager);
    this.fCacheDistributor = cacheDistributor;
  }
  
  @Override
  protected final ClusterChannelResponseMessage handleReceive(Address src,
          ClusterChannelRequestMessage message)
  {
    // Assumes only TransactionRollbackedMessage requests reach this receiver; another request type
    // would throw ClassCastException here.
    this.fCacheDistributor.transactionRollbacked(((TransactionRollbackedMessage)message).getTransaction());
    return ClusterChannelResponseMessage.SUCCESS_RESPONSE_MESSAGE;
  }
}
