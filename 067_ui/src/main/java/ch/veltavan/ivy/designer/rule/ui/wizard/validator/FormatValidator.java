/*
 * Validates a value's string form with the checker supplied by a subclass, and reports a failed
 * check under the field alias prefix. A passing value gives null.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator.ValidationResult;

public abstract class FormatValidator extends AbstractValidator
{

  public FormatValidator(String fieldAlias)
  {
    super(fieldAlias);
  }

  @Override
  public ValidationResult valilate(Object value)
  {
    // A null value stays null rather than becoming "null", so the checker decides for itself how
    // to treat a missing value.
    String stringValue = value == null ? null : String.valueOf(value);
    FormatCheckMessage check = getChecker().getValidationMessage(stringValue);
    if (check.isError())
    {
      // The placeholder is replaced by the alias in getValidationResult, giving "<alias>: <checker
      // message>".
      return getValidationResult(ALIAS_PLACEHOLDER + ": " + check.toString());
    }
    return null;
  }

  protected abstract FormatChecker getChecker();

}
