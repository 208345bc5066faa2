/*
 * Carries the name of a security context in a cluster request message and adds it to the wire form
 * after whatever state the request base class writes. On the receiving side, the no-arg
 * constructor and readExternal rebuild the message, and equality combines the base class check
 * with the name.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GetClusterSessionInfosMessage extends ClusterChannelRequestMessage {

  private String securityContextName;

  public GetClusterSessionInfosMessage() {
    // for externalization
  }

  public GetClusterSessionInfosMessage(String securityContextName) {
    this.securityContextName = securityContextName;
  }

  public String getScurityContextIdentifier() {
    return this.securityContextName;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Base class state is written first and read first, so both methods must keep this order or
    // the name would be read from the wrong bytes.
    super.writeExternal(out);
    out.writeUTF(securityContextName);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    securityContextName = in.readUTF();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(securityContextName).toHashCode();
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
    GetClusterSessionInfosMessage other = (GetClusterSessionInfosMessage) obj;
    return new EqualsBuilder()
            .append(securityContextName, other.securityContextName).isEquals();
  }

}
