/*
 * Runs an OrValidator over two validators that always warn and expects the second result's message
 * to join just their two messages with " or ". Validating twice shows that messages from one call
 * do not carry over into the next; carried-over messages would repeat in the second result.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class OrValidatorTest
{
  @Test
  void eachValidationReportsOnlyItsOwnMessages()
  {
    OrValidator validator = new OrValidator(List.of(failing("needs a value"), failing("needs a binding")));

    // The first result is discarded; the second call must not include its messages.
    validator.validate(null);
    ValidationResult second = validator.validate(null);

    assertEquals("needs a value or needs a binding", second.getMessage());
  }

  /**
   * Returns a stub that gives the same message at WARNING level on every call and ignores the
   * element, so a null element is accepted.
   */
  private static IValidator failing(String message)
  {
    return new IValidator()
    {
      @Override
      public ValidationResult validate(Element element)
      {
        return new ValidationResult(message, ValidationLevel.WARNING);
      }

      @Override
      public ValidationLevel getValidationLevel()
      {
        return ValidationLevel.WARNING;
      }
    };
  }
}
