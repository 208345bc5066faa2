/*
 * Receives a committed transaction from another node, passes it to the local cache distributor and
 * replies with success.
 */
package ch.veltavan.ivy.cluster.internal.message.transaction;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;

import org.jgroups.Address;

public final class TransactionCommitedMessageReceiver implements IClusterChannelMessageReceiver
{
  private final ICacheDistributor cacheDistributor;

  public TransactionCommitedMessageReceiver(ICacheDistributor cacheDistributor)
  {
    this.cacheDistributor = cacheDistributor;
  }

  @Override
  public ClusterChannelResponseMessage receive(Address src, ClusterChannelRequestMessage message)
  {
    // The cast requires that this receiver be registered only for TransactionCommittedMessage. Any
    // other type throws ClassCastException, which the request handler returns as an exception
    // response.
    cacheDistributor.transactionCommitted(((TransactionCommittedMessage)message).getTransaction());
    return ClusterChannelResponseMessage.SUCCESS_RESPONSE_MESSAGE;
  }

}
