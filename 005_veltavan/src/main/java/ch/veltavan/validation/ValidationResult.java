package ch.veltavan.validation;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Instances of this class represent the result of a validation, EG user input, such as simple data type value, complex
 * type etc.
 */
public class ValidationResult 
{

  /**
   * Constant success object that can be used when the validation was successful (e.g. when it has resulted in no
   * message(s)).
   */
  public static final ValidationResult SUCCESS = new ValidationResult();
  private final List<ValidationMessage> messages;

  /**
   * Only the SUCCESS constant uses this. isSuccess compares by identity, so any other result, even
   * with no messages, is not a success.
   */
  private ValidationResult()
  {
    this.messages = List.of();
  }

  /**
   * @param msgs the messages of this result
   */
  protected ValidationResult(List<ValidationMessage> msgs)
  {
    this.messages = Collections.unmodifiableList(msgs);
  }

  /**
   * Creates a new error on the provided message without location, as if {@code ValidationResult.error(message, 0, 0)}
   * was used.
   *
   * @param message a non blank message text
   * @return a new error with a single error message
   */
  public static ValidationResult error(String message)
  {
    // Uses location 0..0, which toString prints without a position.
    return error(message, 0);
  }

  /**
   * Creates a new error on the provided message with the length that can be marked
   *
   * @param message a non blank message text
   * @param length the length of the marker, shall be a non negative value
   * @return a new error with a single error message
   */
  public static ValidationResult error(String message, int length)
  {
    // Marks 0..length. A negative length is refused because end must be >= start.
    return error(message, 0, length);
  }

  /**
   * Creates a new error with a single error message of the provided message and location.
   *
   * @param message a non blank message text
   * @param start the start location of the message within the source
   * @param end the end location of the message within the source
   * @return a new error with a single error message
   */
  public static ValidationResult error(String message, int start, int end)
  {
    return new ValidationResult(List.of(ValidationMessage.error(message, start, end)));
  }

    /**
     * Creates a new warning on the provided message without location, as if {@code ValidationResult.warning(message, 0, 0)}
     * was used.
     *
     * @param message a non blank message text
     * @return a new warning with a single warning message
     */
    public static ValidationResult warning(String message)
    {
      return warning(message, 0);
    }

    /**
     * Creates a new warning on the provided message with the length that can be marked
     *
     * @param message a non blank message text
     * @param length the length of the marker, shall be a non negative value
     * @return a new warning with a single warning message
     */
    public static ValidationResult warning(String message, int length)
    {
      return warning(message, 0, length);
    }

    /**
     * Creates a new warning with a single warning message of the provided message and location.
     *
     * @param message a non blank message text
     * @param start the start location of the message within the source
     * @param end the end location of the message within the source
     * @return a new warning with a single warning message
     */
    public static ValidationResult warning(String message, int start, int end)
    {
      return new ValidationResult(List.of(ValidationMessage.warning(message, start, end)));
    }

  /**
   * Creates a builder for a new validation result.
   * 
   * @return builder
   */
  public static ValidationResultBuilder build()
  {
    return new ValidationResultBuilder();
  }

  /** @return all messages */
  public List<ValidationMessage> messages()
  {
    return messages;
  }

  /** @return <code>true</code> if we have any error messages. */
  public boolean hasErrors()
  {
    return messages.stream().anyMatch(msg -> msg.severity == Severity.ERROR);
  }

    /** @return <code>true</code> if we have any warning messages. */
    public boolean hasWarnings()
    {
      return messages.stream().anyMatch(msg -> msg.severity == Severity.WARNING);
    }

  /** @return <code>true</code> if this is {@link #SUCCESS} */
  public boolean isSuccess()
  {
    // Identity check. A non-SUCCESS result with no messages equals SUCCESS but is not a success,
    // and its tooltip is "" rather than null.
    return (this == SUCCESS);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Uses instanceof, so subclass results with the same messages are equal. List equality depends
    // on order, and builders sort their messages before producing a result.
    if (obj == null || !(obj instanceof ValidationResult))
    {
      return false;
    }

    var other = (ValidationResult) obj;
    return this.messages.equals(other.messages);
  }

  @Override
  public int hashCode()
  {
    return this.messages.hashCode();
  }

  @Override
  public String toString()
  {
    // Otherwise one message per line, for example "ERROR: a" followed by "WARNING: b (0->4)".
    if (isSuccess())
    {
      return "Success";
    }
    return messages.stream().map(ValidationMessage::toString).collect(Collectors.joining("\n"));
  }

  /** @return all message strings concatenated with a newline as user friendly. */
  public String toMessagesString()
  {
    // Only the texts, without severity or location, in the stored order.
    return messages.stream().map(msg -> msg.message).collect(Collectors.joining("\n"));
  }

  /**
   * @return all message strings concatenated with a newline as user friendly, or <code>null</code> if validation was
   *         successful
   */
  public String toToolTipString()
  {
    if (isSuccess())
    {
      return null;
    }
    return toMessagesString();
  }
}
