/*
 * Pairs a validation kind with an optional detail text and a severity, which defaults to ERROR,
 * and renders the final sentence for a field from them.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Severity;

public class DataClassFieldValidationResult
{
  private final DataClassFieldValidationKind validationKind;
  private final String message;
  private final Severity severity;

  public DataClassFieldValidationResult(DataClassFieldValidationKind validationKind)
  {
    this(validationKind, Severity.ERROR);
  }

  public DataClassFieldValidationResult(DataClassFieldValidationKind validationKind, String message)
  {
    this(validationKind, message, Severity.ERROR);
  }

  public DataClassFieldValidationResult(DataClassFieldValidationKind validationKind, Severity severity)
  {
    // Leaves the detail null, so message ends the kind's text with a bare period.
    this(validationKind, null, severity);
  }

  public DataClassFieldValidationResult(DataClassFieldValidationKind validationKind, String message, Severity severity)
  {
    this.validationKind = validationKind;
    this.message = message;
    this.severity = severity;
  }

  public DataClassFieldValidationKind validationKind()
  {
    return validationKind;
  }

  /**
   * Example: kind text "T" with no detail gives "T.", with detail "x" gives "T: x.", and with "x."
   * gives "T: x." without a double period.
   */
  public String message(IDataClassField field)
  {
    StringBuilder builder = new StringBuilder();
    builder.append(validationKind.message(field));
    if (message == null)
    {
      builder.append(".");
    }
    else
    {
      builder.append(": ").append(message);
      if (!message.endsWith("."))
      {
        builder.append(".");
      }
    }
    return builder.toString();
  }

  public Severity severity()
  {
   return severity;
  }

  @Override
  public String toString()
  {
    // Prints "null" for the message when no detail was given.
    return "Kind: " + validationKind.toString() + "\nMessage: " + message;
  }
}
