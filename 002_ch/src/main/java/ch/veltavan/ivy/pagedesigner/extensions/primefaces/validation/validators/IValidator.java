/*
 * Contract for element checks: validate returns a ValidationResult describing a failure (the
 * implementations here return null on pass), and getValidationLevel reports its severity.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;

import org.w3c.dom.Element;

public interface IValidator
{
  ValidationResult validate(Element element);

  ValidationLevel getValidationLevel();
}
