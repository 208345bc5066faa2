/*
 * Forwards each committed distributed transaction to the cluster by wrapping it in a
 * TransactionCommittedMessage and handing it to the channel to send. This is the sending half of
 * the commit exchange, and it keeps no state beyond the channel.
 */
package ch.veltavan.ivy.cluster.internal.message.transaction;

import ch.veltavan.ivy.cluster.internal.ClusterChannel;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedTransaction;
import ch.veltavan.ivy.persistence.cache.distribution.IDistributedTransactionListener;

public final class DistributedTransactionSender implements IDistributedTransactionListener
{
  private final ClusterChannel channel;

  public DistributedTransactionSender(ClusterChannel channel)
  {
    this.channel = channel;
  }

  @Override
  public void transactionCommitted(DistributedTransaction transaction)
  {
    channel.sendMessage(new TransactionCommittedMessage(transaction));
  }
}
