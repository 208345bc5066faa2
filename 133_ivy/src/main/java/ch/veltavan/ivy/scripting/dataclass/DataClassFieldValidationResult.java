/*
 * Holds one validation finding: a kind, an optional detail text and a severity. Constructors that
 * leave out parts default to no detail and `Severity.ERROR`. `message` joins the kind's
 * field-specific text with the detail.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.validation.Severity;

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
    this(validationKind,null, severity);
  }
  
  /**
   * Nothing is checked for null here. A null kind only fails later, in `message` or `toString`.
   */
  public DataClassFieldValidationResult(DataClassFieldValidationKind validationKind, String message, Severity severity)
  {
    this.validationKind = validationKind;
    this.message = message;
    this.severity = severity;
  }

  public DataClassFieldValidationKind validationKind()
  {
    return this.validationKind;
  }

  public String message(IDataClassField field)
  {
    StringBuilder builder = new StringBuilder();
    builder.append(this.validationKind.message(field));
    // Ensures exactly one closing period. For example, "The type 'X' is deprecated" with no detail
    // becomes "...deprecated.". With the detail "use Y" it becomes "...deprecated: use Y.", and
    // the detail "use Y." is not given a second period.
    if (this.message == null)
    {
      builder.append(".");
    }
    else
    {
      builder.append(": ").append(this.message);
      if (!this.message.endsWith("."))
      {
        builder.append(".");
      }
    }
    return builder.toString();
  }
  
  public Severity severity()
  {
    return this.severity;
  }

  public boolean isWarning()
  {
    // Only `WARNING` counts here; every other severity gives false.
    return this.severity == Severity.WARNING;
  }

  public DataClassFieldValidationKind getClassFieldValidationKind()
  {
    return this.validationKind;
  }

  public String getMessage(IDataClassField field)
  {
    return message(field);
  }

  @Override
  public String toString()
  {
    // Shows the raw detail text, which prints "null" when there is none, rather than the rendered
    // field message.
    return "Kind: " + this.validationKind.toString() + "\nMessage: " + this.message;
  }
}
