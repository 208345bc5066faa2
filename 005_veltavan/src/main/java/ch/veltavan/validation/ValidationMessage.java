package ch.veltavan.validation;

import ch.veltavan.api.API;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Instances of this class represent a validation message that informs the user about a certain aspect of the validated input.
 */
public class ValidationMessage implements Comparable<ValidationMessage>
{

  /**
   * The message text, in most cases only without any line breaks
   */
  public final String message;
  /**
   * The start index of the message in the validation source
   */
  public final int start;
  /**
   * The last index of the message in the validation source
   */
  public final int end;
  /**
   * The severity of this message
   */
  public final Severity severity;

  private ValidationMessage(String m, int start, int end, Severity severity)
  {
    // Rules: a non-blank message, start >= 0, and end >= start. An empty marker with end == start
    // is allowed. Severity is not checked; the factories only pass ERROR or WARNING.
    API.checkParameterNotBlank(m, "message");
    API.checkParameterLowerBorder(start, "start", 0);
    API.checkParameterLowerBorder(end, "end", start);
    this.message = m;
    this.start = start;
    this.end = end;
    this.severity = severity;
  }

  /**
   * Creates a new error validation message with the given text and location.
   * 
   * @param message a non blank message text
   * @param start the start location of the message within the source, shall be a non negative value
   * @param end the end location of the message within the source, shall be >= start
   * @return a new error validation message
   */
  public static ValidationMessage error(String message, int start, int end)
  {
    return new ValidationMessage(message, start, end, Severity.ERROR);
  }

  /**
   * Creates a new warning validation message with the given text and location.
   * 
   * @param message a non blank message text
   * @param start the start location of the message within the source, shall be a non negative value
   * @param end the end location of the message within the source, shall be >= start
   * @return a new warning validation message
   */
  public static ValidationMessage warning(String message, int start, int end)
  {
    return new ValidationMessage(message, start, end, Severity.WARNING);
  }

  /**
   * Moves the start and end locations by the given delta an creates a new validation message.
   * 
   * @param delta the delta to used to move the start and end location
   * @throws {@link IllegalArgumentException} when the delta is negative
   * @return a new identical validation message with moved locations
   */
  public ValidationMessage move(int delta)
  {
    // Messages can only move right. For example, 2..5 with delta 10 becomes 12..15. A sum above
    // Integer.MAX_VALUE wraps to a negative start and is refused by the constructor.
    API.checkParameterLowerBorder(delta, "delta", 0);
    return new ValidationMessage(message, start + delta, end + delta, severity);
  }

  @Override
  public String toString()
  {
    // 0..0 counts as "no location". The three forms print as "ERROR: m", "ERROR: m (3)" and
    // "ERROR: m (2->5)".
    if (start == 0 && end == 0)
    {
      return severity+": "+message;
    }
    if (start == end)
    {
      return severity+": "+message+" ("+start+")";
    }
    return severity+": "+message+" ("+start+"->"+end+")";
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // An exact class match is required, so instances of a subclass are never equal to a
    // ValidationMessage.
    if (obj == null || obj.getClass() != ValidationMessage.class)
    {
      return false;
    }
    var other = (ValidationMessage)obj;
    return new EqualsBuilder() 
        .append(message, other.message)
        .append(start, other.start)
        .append(end, other.end)
        .append(severity, other.severity)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(message, start, end, severity);
  }

  /**
   * Compares primary based on severity (errors, warnings, infos), then on start, end and message.
   */
  @Override
  public int compareTo(ValidationMessage o)
  {
    // A higher ordinal sorts first, so ERROR comes before WARNING and WARNING before INFO.
    // Subtraction is overflow-free because ordinals, start and end are all non-negative.
    if (severity.ordinal() != o.severity.ordinal())
    {
      return o.severity.ordinal() - severity.ordinal();
    }

    if (start != o.start)
    {
      return start - o.start;
    }
    if (end != o.end)
    {
      return end - o.end;
    }
    // The tie-break uses the case-sensitive message text. Because all four fields are compared,
    // the ordering is consistent with equals.
    return message.compareTo(o.message);
  }
}
