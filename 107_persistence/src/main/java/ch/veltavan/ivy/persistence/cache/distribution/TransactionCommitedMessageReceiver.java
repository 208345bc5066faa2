package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;

/**
 * Once a {@link DistributedTransaction} is received via a {@link ch.veltavan.ivy.cluster.restricted.IClusterChannel}
 * this {@link IClusterChannelMessageReceiver} implementation is called to process the committed transaction. For each
 * {@link DistributedEvent} in the committed transaction all registered {@link IDistributedEventListener} are called,
 * which allows the coding of cache specific actions.
 */
public final class TransactionCommitedMessageReceiver implements IClusterChannelMessageReceiver {

  private final ICacheDistributor cacheDistributor;

  public TransactionCommitedMessageReceiver(ICacheDistributor cacheDistributor) {
    this.cacheDistributor = cacheDistributor;
  }

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx) {
    // Only TransactionCommittedClusterMessage may be routed here; any other message type makes the
    // cast throw ClassCastException.
    cacheDistributor.transactionCommitted( ((TransactionCommittedClusterMessage)message).tx());
    // Processing is one-way; nothing is returned to the sender.
    return null;
  }
}
