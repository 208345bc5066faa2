package ch.veltavan.validation;

/**
 * An error found by a validation, with its location in the validated source (the older form of an
 * error {@link ValidationMessage}).
 */
public class ValidationError
{
  /**
   * The message text
   */
  public final String message;
  /**
   * The start index of the error in the validation source
   */
  public final int start;
  /**
   * The last index of the error in the validation source
   */
  public final int end;

  public ValidationError(String message, int start, int end)
  {
    this.message = message;
    this.start = start;
    this.end = end;
  }

  @Override
  public String toString()
  {
    return message;
  }
}
