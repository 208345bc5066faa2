/*
 * Response message that reports a cluster node's numeric id back to the requester. The id is
 * written as a raw long after the superclass fields and is read back in the same order.
 */
package ch.veltavan.ivy.cluster.internal.message;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class WhoAreYouResponseMessage extends ClusterChannelResponseMessage
{
  private long fClusterNodeId;

  /**
   * Used for deserialization. The id stays 0 until readExternal runs, and the response kind is
   * left to the superclass default.
   */
  public WhoAreYouResponseMessage()
  {
    super();
  }
  
  /**
   * A response built with an id is always marked SUCCESS.
   */
  public WhoAreYouResponseMessage(long clusterNodeId)
  {
    super(Kind.SUCCESS);
    fClusterNodeId = clusterNodeId;
  }

  public long getClusterNodeId()
  {
    return fClusterNodeId;
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("clusterNodeId", fClusterNodeId).appendSuper(super.toString()).toString();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeLong(fClusterNodeId);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    fClusterNodeId = in.readLong();
  }
  
}
