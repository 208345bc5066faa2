/*
 * Abstract base for cluster request messages that name one process model version by its long id.
 * The id is serialized as a raw long after the superclass fields. Subclasses that add fields must
 * therefore write and read them after calling these methods.
 */
package ch.veltavan.ivy.cluster.restricted;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public abstract class PmvClusterChannelMessage extends ClusterChannelRequestMessage
{
  private long fProcessModelVersionId;

  /**
   * Leaves the id at 0 until readExternal sets it.
   */
  protected PmvClusterChannelMessage()
  {
    super();
  }

  protected PmvClusterChannelMessage(long processModelVersionId)
  {
    super();
    fProcessModelVersionId = processModelVersionId;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    fProcessModelVersionId = in.readLong();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeLong(fProcessModelVersionId);
  }

  public long getProcessModelVersionId()
  {
    return fProcessModelVersionId;
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("PmvId", fProcessModelVersionId);
    builder.appendSuper(super.toString());
    return builder.toString();
  }
}
