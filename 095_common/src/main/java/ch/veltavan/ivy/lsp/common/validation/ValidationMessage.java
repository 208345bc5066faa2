/*
 * Adapts an IvyValidationMessage into the path, Severity and text that make up a ValidationResult.
 * Implementers supply only the wrapped message.
 */
package ch.veltavan.ivy.lsp.common.validation;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

import java.util.Optional;

public interface ValidationMessage
{

  IvyValidationMessage ivyValidationMessage();

  default String path()
  {
    // A message with no stored path gives "" rather than null.
    return Optional.ofNullable(new JsonMessage(ivyValidationMessage()).getPath())
      .map(JsonPath::rawJsonPath)
      .orElse("");
  }

  default Severity severity()
  {
    return toSeverity(ivyValidationMessage().getSeverity());
  }

  default String message()
  {
    return ivyValidationMessage().getMessage();
  }

  private static Severity toSeverity(int severity)
  {
    // Codes 1 and 2 map to WARNING and ERROR. Code 0 and any other value fall back to INFO.
    return switch(severity)
    {
      case 1 -> Severity.WARNING;
      case 2 -> Severity.ERROR;
      default -> Severity.INFO;
    };
  }

  default ValidationResult toValidationResult()
  {
    return new ValidationResult(path(), severity(), message());
  }

}
