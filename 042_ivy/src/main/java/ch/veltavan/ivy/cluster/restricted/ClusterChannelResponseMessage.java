/*
 * Base cluster response that carries a status Kind, serialized as an int after the parent's
 * fields, together with static helpers that inspect a JGroups RspList. Shared constant instances
 * cover the statuses that need no extra data. throwRuntimeExceptionIfThereAreErrorsOrTimeouts
 * gathers one line per failing node into a single ClusterRuntimeException, and
 * getSuccessResponseMessages filters a list down to received SUCCESS replies. Subclasses extend
 * writeExternal and readExternal by calling super first, so the kind always comes before their own
 * data.
 */
package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.ivy.cluster.internal.ClusterRuntimeException;
import ch.veltavan.ivy.cluster.internal.message.ExceptionResponseMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.jgroups.Address;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class ClusterChannelResponseMessage extends ClusterChannelMessage implements ClusterResponse
{

  /**
   * Each kind maps to a fixed integer code, and that code, not the enum ordinal, is what goes on
   * the wire.
   */
  public enum Kind
  {
    NOT_FOR_ME(0x08),
    ERROR(0x04),
    UNKNOWN_REQUEST_TYPE(0x02),
    NOT_READY(0x01),
    SUCCESS(0x00);

    private final int _value;

    private Kind(int value)
    {
      _value = value;
    }

    private int getValue()
    {
      return _value;
    }

    /**
     * Maps a wire code back to a Kind by linear search; an unrecognised code such as 0x10 decodes
     * as ERROR instead of throwing.
     */
    private static Kind valueOf (int value)
    {
      for (Kind kind : Kind.values())
      {
        if (kind._value == value)
        {
          return kind;
        }
      }
      return Kind.ERROR;
    }
  }

  public static final ClusterChannelResponseMessage SUCCESS_RESPONSE_MESSAGE =
          new ClusterChannelResponseMessage(Kind.SUCCESS);
  public static final ClusterChannelResponseMessage UNKNOWN_REQUEST_TYPE_RESPONSE_MESSAGE =
          new ClusterChannelResponseMessage(Kind.UNKNOWN_REQUEST_TYPE);
  public static final ClusterChannelResponseMessage NOT_READY_RESPONSE_MESSAGE =
          new ClusterChannelResponseMessage(Kind.NOT_READY);
  public static final ClusterChannelResponseMessage NOT_FOR_ME_RESPONSE_MESSAGE =
          new ClusterChannelResponseMessage(Kind.NOT_FOR_ME);

  /**
   * Defaults to SUCCESS, so an instance made by the no-arg constructor counts as a success until
   * readExternal replaces the kind.
   */
  private Kind kind = Kind.SUCCESS;

  public ClusterChannelResponseMessage(Kind kind)
  {
    this.kind = kind;
  }

  public ClusterChannelResponseMessage()
  {
  }

  public boolean isSuccess()
  {
    if (this.kind == Kind.SUCCESS)
    {
      return true;
    }

    return false;
  }

  public boolean isError()
  {
    if (this.kind == Kind.ERROR)
    {
      return true;
    }

    return false;
  }

  public Kind getKind()
  {
    return kind;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeInt(kind.getValue());
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    kind = Kind.valueOf(in.readInt());
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("kind", kind)
            .appendSuper(super.toString())
            .toString();
  }

  public static ClusterChannelResponseMessage createExceptionResponseMessage(Exception ex)
  {
    return new ExceptionResponseMessage(ex);
  }

  /**
   * Throws if any node failed. A received reply counts as a failure when it carries a transport
   * exception or is a ClusterChannelResponseMessage of kind ERROR. A reply that was not received
   * counts unless its node was suspected. For example, node A returning ERROR and node B staying
   * silent produce one exception that lists both nodes.
   */
  public static void throwRuntimeExceptionIfThereAreErrorsOrTimeouts(RspList<?> responses, String errorMessage)
  {
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<Address, ? extends Rsp<?>> entry : responses.entrySet())
    {
      Rsp<?> response = entry.getValue();
      if (response.wasReceived())
      {
        if (response.hasException())
        {
          appendException(builder, entry, response);
          continue;
        }

        // Received values that are not ClusterChannelResponseMessage instances are ignored.
        if (response.getValue() instanceof ClusterChannelResponseMessage)
        {
          appendMessage(builder, entry, response);
          continue;
        }
      }
      else
      {
        // Suspected members are skipped, so only silent nodes that were not suspected are reported
        // as not answered.
        if (!response.wasSuspected())
        {
          appendNotAnswered(builder, entry);
        }
      }
    }
    if (builder.length() > 0)
    {
      throw new ClusterRuntimeException(errorMessage + " because:\n" + builder.toString());
    }
  }

  private static void appendException(StringBuilder builder, Map.Entry<Address, ? extends Rsp<?>> entry, Rsp<?> response)
  {
    builder.append("Cluster node ");
    builder.append(entry.getKey());
    builder.append(" had thrown a low level exception ");
    builder.append(response.getException());
    builder.append(".\n");
  }

  private static void appendMessage(StringBuilder builder, Map.Entry<Address, ? extends Rsp<?>> entry, Rsp<?> response)
  {
    ClusterChannelResponseMessage message = (ClusterChannelResponseMessage) response.getValue();
    // Non-error kinds such as NOT_READY or NOT_FOR_ME append nothing and so never trigger the
    // exception.
    if (message.isError())
    {
      builder.append("Cluster node ");
      builder.append(entry.getKey());
      if (message instanceof ExceptionResponseMessage error)
      {
        builder.append(" had thrown an exception ");
        builder.append(error.getException());
        builder.append(".\n");
      }
      else
      {
        builder.append(" had responded with an error message: ");
        builder.append(message);
      }
    }
  }

  private static void appendNotAnswered(StringBuilder builder, Map.Entry<Address, ? extends Rsp<?>> entry)
  {
    builder.append("Cluster node ");
    builder.append(entry.getKey());
    builder.append(" has not answered.");
    builder.append("\n");
  }

  /**
   * Keeps received, non-null replies whose kind is SUCCESS, in RspList iteration order.
   * Exceptions, missing replies and other kinds are dropped, and an empty result means no node
   * succeeded.
   */
  public static <T extends ClusterChannelResponseMessage> List<T> getSuccessResponseMessages(RspList<T> responses)
  {
    List<T> successResponses = new ArrayList<>();
    for (Rsp<T> response : responses.values())
    {
      if (response.wasReceived() && response.getValue() != null)
      {
        T message = response.getValue();
        if (message.isSuccess())
        {
          successResponses.add(message);
        }
      }
    }
    return successResponses;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof ClusterChannelResponseMessage other)
    {
      return new EqualsBuilder().appendSuper(super.equals(obj)).append(kind, other.kind).isEquals();
    }
    return super.equals(obj);
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().appendSuper(super.hashCode()).append(kind).toHashCode();
  }

}
