/*
 * A cluster response that adds a single boolean result to the inherited response kind.
 * Serialization writes the parent's fields first and then the flag, and reading follows the same
 * order, so both sides must agree on it. Equality and hash code combine the flag with the parent's
 * values.
 */
package ch.veltavan.ivy.cluster.restricted;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class BooleanResultResponseMessage extends ClusterChannelResponseMessage
{
  private boolean fResult;

  /**
   * Needed for Externalizable deserialization; the result stays false until readExternal sets it.
   */
  public BooleanResultResponseMessage()
  {
  }

  public BooleanResultResponseMessage(boolean result)
  {
    fResult = result;
  }

  public boolean getResult()
  {
    return fResult;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeBoolean(fResult);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    fResult = in.readBoolean();
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("result", fResult)
            .appendSuper(super.toString())
            .toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof BooleanResultResponseMessage other)
    {
      return new EqualsBuilder().append(fResult, other.fResult).appendSuper(super.equals(obj)).isEquals();
    }
    // Objects of any other type fall back to the parent's equality check.
    return super.equals(obj);
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(fResult).appendSuper(super.hashCode()).toHashCode();
  }
}
