/*
 * Describes one problem found in a process model: a message, an optional causing throwable, and
 * the element it concerns, given either as a live process element or as a name and PID. When an
 * element is present, its name and id take precedence over the stored ones. getDescription renders
 * everything as multi-line text, which toString also returns.
 */
package ch.veltavan.ivy.bpm.engine.internal.problem;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.StringUtils;

public class Problem
{
  private final String message;

  private Throwable cause;
  
  private IProcessElement processElement;

  private String processElementName;
  private PID processElementId;
  
  public Problem(IProcessElement processElement, String message)
  {
    this.processElement = processElement;
    this.message = message;
  }
  
  public Problem(IProcessElement processElement, String message, Throwable cause)
  {
    this.processElement = processElement;
    this.message = message;
    this.cause = cause;
  }
  
  public Problem(String processElementName, PID processElementId, String message)
  {
    this.processElementName = processElementName;
    this.processElementId = processElementId;
    this.message = message;
  }

  Problem(String processElementName, PID processElementId, String message, Throwable cause)
  {
    this.processElementName = processElementName;
    this.processElementId = processElementId;
    this.message = message;
    this.cause = cause;
  }  
  
  public String getMessage()
  {
    return message;
  }
  
  public Throwable getCause()
  {
    return cause;
  }
  
  public IProcessElement getProcessElement()
  {
    return processElement;
  }
  
  public String getProcessElementName()
  {
    // The two constructor families fill different fields, so each getter falls back to the stored
    // name or id only when no element was given.
    return processElement != null ? processElement.getName() : processElementName;
  }

  public PID getProcessElementId()
  {
    return processElement != null ? processElement.getId() : processElementId;
  }

  public String getDescription()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(message);
    builder.append("\n");
    appendProcessElement(builder);
    if (cause != null)
    {
      builder.append("\n");
      appendCause(builder, cause);
    }
    return builder.toString();
  }

  private void appendProcessElement(StringBuilder builder)
  {
    String name = getProcessElementName();
    // A blank name yields just the id, otherwise the result is "name <id>"; with neither a name
    // nor an id, StringBuilder writes "null".
    if (!StringUtils.isBlank(name))
    {
      builder.append(name);
      builder.append(" <");
    }
    builder.append(getProcessElementId());
    if (!StringUtils.isBlank(name))
    {
      builder.append(">");
    }
  }

  private static void appendCause(StringBuilder builder, Throwable cause)
  {
    StringWriter writer = new StringWriter();
    cause.printStackTrace(new PrintWriter(writer)
    {
      // Forces LF line endings in the stack trace regardless of the platform line separator,
      // matching the "\n" used elsewhere in the description.
      @Override
      public void println()
      {
        write('\n');        
      }
    });
    builder.append(writer.toString());
  }

  @Override
  public String toString()
  {
    return getDescription();
  }
  
}
