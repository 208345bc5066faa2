/*
 * Error response that carries a thrown exception's class name and message, plus its full stack
 * trace when a system property is set. Everything is kept as strings, so the side that reads it
 * does not need the exception class. The superclass state is serialized first, then the three
 * strings in a fixed order. toString and getException prefer the stack trace when there is one.
 */
package ch.veltavan.ivy.cluster.internal.message;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class ExceptionResponseMessage extends ClusterChannelResponseMessage
{
  private String fExceptionClass;
  private String fMessage;
  private String fStackTrace;

  /**
   * Leaves all fields null until readExternal fills them.
   */
  public ExceptionResponseMessage()
  {
  }

  public ExceptionResponseMessage(Throwable ex)
  {
    super(Kind.ERROR);
    fMessage = ex.getMessage();
    fExceptionClass = ex.getClass().getName();
    // Boolean.getBoolean is true only when the property is "true", ignoring case; otherwise
    // fStackTrace stays null.
    if (Boolean.getBoolean("ch.veltavan.ivy.cluster.printRemoteStackTraces"))
    {
      fStackTrace = ExceptionUtils.getStackTrace(ex);
    }
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeObject(fMessage);
    out.writeObject(fExceptionClass);
    out.writeObject(fStackTrace);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    // The read order must match the write order in writeExternal, or the fields get swapped.
    fMessage = (String) in.readObject();
    fExceptionClass = (String) in.readObject();
    fStackTrace = (String) in.readObject();
  }

  public String getExceptionClass()
  {
    return fExceptionClass;
  }

  public String getMessage()
  {
    return fMessage;
  }

  public String getStackTrace()
  {
    return fStackTrace;
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    if (fStackTrace != null)
    {
      builder.append("stackTrace", fStackTrace);
    }
    else
    {
      builder.append("exceptionClass", fExceptionClass);
      builder.append("message", fMessage);
    }
    builder.appendSuper(super.toString());
    return builder.toString();
  }

  public String getException()
  {
    if (fStackTrace != null)
    {
      return fStackTrace;
    }
    // For example, an IllegalStateException with message "x" gives
    // "java.lang.IllegalStateException: x"; a null message gives "...: null".
    return fExceptionClass + ": " + fMessage;
  }
}
