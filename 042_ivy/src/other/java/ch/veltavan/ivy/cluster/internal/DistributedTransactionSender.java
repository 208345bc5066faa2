/*
 * Listens to the lifecycle of distributed transactions and broadcasts a started, committed or
 * rolled-back message for each event to every other node on the cluster channel. Only the start
 * message has its responses checked, through ClusterChannelResponseMessage; the responses to
 * commit and rollback are dropped.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.message.TransactionCommittedMessage;
import ch.veltavan.ivy.cluster.internal.message.TransactionRollbackedMessage;
import ch.veltavan.ivy.cluster.internal.message.TransactionStartedMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedTransaction;
import ch.veltavan.ivy.persistence.cache.distribution.IDistributedTransactionListener;

import org.jgroups.util.RspList;

public class DistributedTransactionSender implements IDistributedTransactionListener
{
  private ClusterChannel fChannel;

  public DistributedTransactionSender(ClusterChannel channel)
  {
    fChannel = channel;
  }

  public void transactionCommitted(DistributedTransaction transaction) {
    fChannel.sendMessageToAllExceptMySelf(new TransactionCommittedMessage(transaction));
  }

  public void transactionRollbacked(DistributedTransaction transaction) {
    fChannel.sendMessageToAllExceptMySelf(new TransactionRollbackedMessage(transaction));
  }

  public void transactionStarted(DistributedTransaction transaction) {
    // Responses are kept here because a start must reach the other nodes; any error or timeout in
    // them is turned into a runtime exception with this message.
    RspList<?> responses = fChannel.sendMessageToAllExceptMySelf(new TransactionStartedMessage(transaction));
    ClusterChannelResponseMessage.throwRuntimeExceptionIfThereAreErrorsOrTimeouts(responses,
        "Could not send transaction started message to other cluster nodes");
  }
}
