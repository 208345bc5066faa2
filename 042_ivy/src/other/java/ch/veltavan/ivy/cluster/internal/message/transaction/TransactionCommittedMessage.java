/*
 * Request message type for a committed distributed transaction, whose exact class is the key for
 * finding its receiver; the base class holds the transaction.
 */
package ch.veltavan.ivy.cluster.internal.message.transaction;

import ch.veltavan.ivy.persistence.cache.distribution.DistributedTransaction;

public final class TransactionCommittedMessage extends AbstractTransactionMessage
{
  public TransactionCommittedMessage()
  {
  }

  public TransactionCommittedMessage(DistributedTransaction transaction)
  {
    super(transaction);
  }
}
