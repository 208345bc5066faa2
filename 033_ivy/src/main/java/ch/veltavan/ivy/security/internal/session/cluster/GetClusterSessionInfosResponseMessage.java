/*
 * Answers a session-info request with a list of SessionInfo objects, which travels as one
 * serialized object after the response base class state. Equality combines the base class check
 * with list equality.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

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

  public GetClusterSessionInfosResponseMessage() {
    // for externalization
  }

  public GetClusterSessionInfosResponseMessage(List<SessionInfo> clusterSessionInfos) {
    // Kind.SUCCESS is fixed here, while the no-arg constructor leaves the kind to the base class.
    super(Kind.SUCCESS);
    // The list is kept by reference, so later changes by the caller show up in what gets written
    // and in what getClusterSessionInfos returns.
    this.clusterSessionInfos = clusterSessionInfos;
  }

  public List<SessionInfo> getClusterSessionInfos() {
    return this.clusterSessionInfos;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeObject(clusterSessionInfos);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    // The cast is unchecked, because the stream only yields an Object, so element types are not
    // verified at this point.
    clusterSessionInfos = (List<SessionInfo>) in.readObject();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(clusterSessionInfos).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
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
            .append(clusterSessionInfos, other.clusterSessionInfos).isEquals();
  }

}
