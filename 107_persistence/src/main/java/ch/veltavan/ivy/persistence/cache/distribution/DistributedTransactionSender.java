/*
 * Bridges committed batches to the cluster. Each committed DistributedTransaction is wrapped in a
 * TransactionCommittedClusterMessage and handed to the channel given at construction.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.cluster.restricted.IClusterChannel;

/**
 * Sends {@link DistributedTransaction} via the {@link IClusterChannel}
 */
public final class DistributedTransactionSender implements IDistributedTransactionListener {

  private final IClusterChannel channel;

  public DistributedTransactionSender(IClusterChannel channel) {
    this.channel = channel;
  }

  @Override
  public void transactionCommitted(DistributedTransaction tx) {
    channel.sendMessage(new TransactionCommittedClusterMessage(tx));
  }
}
