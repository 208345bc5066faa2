/*
 * Cluster request message that names the security context whose session infos are wanted.
 * writeExternal and readExternal carry the name after the superclass fields.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GetClusterSessionInfosMessage extends ClusterChannelRequestMessage {

  private String securityContextName;

  /**
   * Leaves the name null; readExternal fills it when the message is read back.
   */
  public GetClusterSessionInfosMessage() {

  }
  public GetClusterSessionInfosMessage(String securityContextName) {
    super();
    this.securityContextName = securityContextName;
  }

  public String getScurityContextIdentifier() {
    return securityContextName;
  }
  
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    // The name follows the superclass data, and readExternal must read it in the same position;
    // writeUTF needs a non-null name.
    out.writeUTF(securityContextName);
  }
  
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    this.securityContextName = in.readUTF();
  }

  @Override
  public int hashCode()
  {
    // Hashes only the name; equals also requires super.equals, so equal messages still share a
    // hash.
    return new HashCodeBuilder()
            .append(securityContextName)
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

    GetClusterSessionInfosMessage other = (GetClusterSessionInfosMessage) obj;
    return new EqualsBuilder()
            .append(securityContextName, other.securityContextName)
            .isEquals();
  }
}
