package ch.veltavan.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The builder to create validation results
 */
public class ValidationResultBuilder
{
  /**
   * Messages accumulate in insertion order until messages() sorts them in place.
   */
  private final List<ValidationMessage> messages = new ArrayList<>();

  /**
   * Adds an error message without any marking position
   *
   * @param message
   * @return the shared builder
   */
  public ValidationResultBuilder error(String message)
  {
    // Location 0..0, which is treated as "no location" when printed.
    return error(message, 0);
  }

  /**
   * Adds an error message with a marker at the position from 0 to the given position
   *
   * @param message
   * @param length
   * @return the shared builder
   */
  public ValidationResultBuilder error(String message, int length)
  {
    // Marks 0..length. A negative length is refused because end must be >= start.
    return error(message, 0, length);
  }

  /**
   * Adds an error message with a marker at the given position
   *
   * @param message
   * @param start
   * @param end
   * @return the shared builder
   */
  public ValidationResultBuilder error(String message, int start, int end)
  {
    this.messages.add(ValidationMessage.error(message, start, end));
    return this;
  }

    /**
     * Adds a warning message without any marking position
     *
     * @param message
     * @return the shared builder
     */
    public ValidationResultBuilder warning(String message)
    {
      return warning(message, 0);
    }

    /**
     * Adds a warning message with a marker at the position from 0 to the given position
     *
     * @param message
     * @param length
     * @return the shared builder
     */
    public ValidationResultBuilder warning(String message, int length)
    {
      return warning(message, 0, length);
    }

    /**
     * Adds a warning message with a marker at the given position
     *
     * @param message
     * @param start
     * @param end
     * @return the shared builder
     */
    public ValidationResultBuilder warning(String message, int start, int end)
    {
      this.messages.add(ValidationMessage.warning(message, start, end));
      return this;
    }

  /**
   * Adds this messages from the provided validation result
   * @param result
   * @return the shared builder
   */
  public ValidationResultBuilder from(ValidationResult result)
  {
    // Adding SUCCESS adds nothing, so toResult can still return SUCCESS afterwards.
    this.messages.addAll(result.messages());
    return this;
  }

  /**
   * Adds this messages from the provided validation result with a delta added to the start and end markers
   * @param result
   * @param delta
   * @return the shared builder
   */
  public ValidationResultBuilder from(ValidationResult result, int delta)
  {
    // Shifts markers for a part validated on its own. For example, 0..4 with delta 10 becomes
    // 10..14. A negative delta throws in move.
    result.messages().stream()
      .map(msg -> msg.move(delta))
      .forEach(this.messages::add);
    return this;
  }

  /**
   * Creates the result of the builder. If no message was added, the success result is returned,
   * otherwise a result containing all added messages.
   * @return validation result
   */
  public ValidationResult toResult()
  {
    // Returning the shared constant is what makes isSuccess true, since that check is
    // identity-based.
    if (messages.isEmpty())
    {
      return ValidationResult.SUCCESS;
    }
    return new ValidationResult(new ArrayList<>(messages()));
  }

  /**
   * @return all messages in this builder
   */
  protected List<ValidationMessage> messages()
  {
    // Sorts in place: errors first, then by start, end and text. The result order therefore does
    // not depend on the order in which messages were added.
    Collections.sort(messages);
    return messages;
  }
}
