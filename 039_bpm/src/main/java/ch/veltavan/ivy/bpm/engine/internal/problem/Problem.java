/*
 * Holds one reported problem: a message, an optional cause, and either a process element or a
 * separate element name and id. One constructor pair fills the element and the other fills the
 * name and id. The getters use the element when it is set and fall back to the stored name and id
 * otherwise. getDescription joins the message, an element label and, if present, the cause's stack
 * trace into multi-line text, and toString returns that same text.
 */
package ch.veltavan.ivy.bpm.engine.internal.problem;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.StringUtils;

/**
 * Internal problem reporting.
 *
 * <p>
 * A Problem is reported in an {@link IProblemReporter}<br>
 * </p>
 */
class Problem
{
  private final String message;

  /**
   * Stays null when a constructor without a cause is used, and getDescription then leaves out the
   * stack trace section.
   */
  private Throwable cause;

  private IProcessElement processElement;

  private String processElementName;

  private PID processElementId;

  Problem(IProcessElement processElement, String message)
  {
    this.processElement = processElement;
    this.message = message;
  }

  Problem(IProcessElement processElement, String message, Throwable cause)
  {
    this.processElement = processElement;
    this.message = message;
    this.cause = cause;
  }

  Problem(String processElementName, PID processElementId, String message)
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

  String getMessage()
  {
    return message;
  }

  Throwable getCause()
  {
    return cause;
  }

  IProcessElement getProcessElement()
  {
    return this.processElement;
  }

  String getProcessElementName()
  {
    // The element constructors never set processElementName, so an element that is present always
    // supplies the name.
    return this.processElement != null ? this.processElement.getName() : this.processElementName;
  }

  PID getProcessElementId()
  {
    return this.processElement != null ? this.processElement.getId() : this.processElementId;
  }

  String getDescription()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(this.message);
    builder.append("\n");
    appendProcessElement(builder);
    if (this.cause != null)
    {
      builder.append("\n");
      appendCause(builder, this.cause);
    }
    return builder.toString();
  }

  /**
   * Writes "name <id>" when the name has non-whitespace text, for example "Alert <123>". With a
   * blank or null name only the id is written, and a null id is appended as the text null.
   */
  private void appendProcessElement(StringBuilder builder)
  {
    String name = getProcessElementName();
    if (!StringUtils.isBlank(name))
    {
      builder.append(name)
        .append(" <");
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
    // Overriding println makes the stack trace break lines with "\n" instead of the platform line
    // separator, which matches the "\n" separators used in the rest of the description.
    cause.printStackTrace(new PrintWriter(writer)
    {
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
    return this.getDescription();
  }

}
