/*
 * Cluster request message that carries one DistributedTransaction to other nodes as notice of a
 * rollback. The superclass fields are written first and the transaction follows as one object.
 * Reading must follow the same order, or the stream is misread.
 */
package ch.veltavan.ivy.cluster.internal.message;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedTransaction;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class TransactionRollbackedMessage extends ClusterChannelRequestMessage
{

  private DistributedTransaction fTransaction;

  /**
   * Empty instance for deserialization. fTransaction stays null until readExternal runs.
   */
  public TransactionRollbackedMessage()
  {
    super();
  }

  public TransactionRollbackedMessage(DistributedTransaction transaction)
  {
    super();
    fTransaction = transaction;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    // Fails with ClassCastException if the stream holds another type here.
    fTransaction = (DistributedTransaction) in.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeObject(fTransaction);
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("transaction", fTransaction).appendSuper(super.toString()).toString();
  }

  public DistributedTransaction getTransaction()
  {
    return fTransaction;
  }

}
