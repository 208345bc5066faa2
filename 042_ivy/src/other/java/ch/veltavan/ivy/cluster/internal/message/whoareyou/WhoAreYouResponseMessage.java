/*
 * A successful response that carries one node's ClusterNodeInfo and ClusterNodeState. After the
 * parent's kind, serialization writes the info through its own write method and then the state as
 * an int, and readExternal reads them back in the same order. Equality requires the exact same
 * class, and both equality and hash code combine the parent's kind with the info and the state.
 */
package ch.veltavan.ivy.cluster.internal.message.whoareyou;

import ch.veltavan.ivy.cluster.internal.state.ClusterNodeInfo;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class WhoAreYouResponseMessage extends ClusterChannelResponseMessage
{
  private ClusterNodeInfo info;
  private ClusterNodeState state; 
  
  /**
   * Used for deserialization; info and state stay null until readExternal fills them.
   */
  public WhoAreYouResponseMessage()
  {
    
  }
  
  public WhoAreYouResponseMessage(ClusterNodeInfo info, ClusterNodeState state)
  {
    // Always marked SUCCESS, so getSuccessResponseMessages keeps it.
    super(Kind.SUCCESS);
    this.info = info;
    this.state = state;
  }
  
  public ClusterNodeInfo info()
  {
    return info;
  }
  
  public ClusterNodeState state()
  {
    return state;
  }
  
  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("info", info)
            .append("state", state)
            .appendSuper(super.toString())
            .toString();
  }
  
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    info.write(out);
    out.writeInt(state.intValue());
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    info = ClusterNodeInfo.read(in);
    state = ClusterNodeState.valueOf(in.readInt());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if (obj == null || !WhoAreYouResponseMessage.class.equals(obj.getClass()))
    {
      return false;
    }
    WhoAreYouResponseMessage msg = (WhoAreYouResponseMessage)obj;
    return new EqualsBuilder().appendSuper(super.equals(msg)).
            append(info, msg.info).
            append(state, msg.state).
            isEquals();
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().
            appendSuper(super.hashCode()).
            append(info).
            append(state).
            toHashCode();
  }
}
