/*
 * Cluster response message that returns a list of session infos with kind SUCCESS. The list is
 * serialized as a single object after the superclass fields.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.security.SessionInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GetClusterSessionInfosResponseMessage extends ClusterChannelResponseMessage {

  private List<SessionInfo> clusterSessionInfos;

  /**
   * Leaves the list null and the kind to the superclass; readExternal fills the list.
   */
  public GetClusterSessionInfosResponseMessage() {
  }

  public GetClusterSessionInfosResponseMessage(List<SessionInfo> clusterSessionInfos) {
    super(Kind.SUCCESS);
    this.clusterSessionInfos = clusterSessionInfos;
  }

  public List<SessionInfo> getClusterSessionInfos() {
    return clusterSessionInfos;
  }
  
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    // The whole list goes through writeObject, so each SessionInfo must be serializable;
    // readExternal reads it back in the same position and casts it without checking element types.
    out.writeObject(clusterSessionInfos);
  }
  
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    this.clusterSessionInfos = (List<SessionInfo>) in.readObject();
  }

  @Override
  public int hashCode()
  {
    // The hash covers only the list, while equals additionally requires super.equals.
    return new HashCodeBuilder()
            .append(clusterSessionInfos)
            .toHashCode();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }

    if (!super.equals(obj)) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    GetClusterSessionInfosResponseMessage other = (GetClusterSessionInfosResponseMessage) obj;
    return new EqualsBuilder()
            .append(clusterSessionInfos, other.clusterSessionInfos)
            .isEquals();
  }
}
