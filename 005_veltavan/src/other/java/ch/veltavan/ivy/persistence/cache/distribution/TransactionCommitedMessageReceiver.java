/*
 * Passes the distributed transaction carried by a transaction-committed cluster message to the
 * cache distributor and sends back no response.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;

public final class TransactionCommitedMessageReceiver implements IClusterChannelMessageReceiver
{

  private final ICacheDistributor cacheDistributor;

  public TransactionCommitedMessageReceiver(ICacheDistributor cacheDistributor)
  {
    this.cacheDistributor = cacheDistributor;
  }
  
  @Override
  public ClusterResponse receive(ClusterMessage clusterMessage, ClusterMessageContext ctx)
  {
    // The cast requires that this receiver only gets TransactionCommittedClusterMessage; any other
    // message type throws ClassCastException.
    cacheDistributor.transactionCommitted(((TransactionCommittedClusterMessage)clusterMessage).tx());
    return null;
  }

}
