/*
 * Base for wizard field validators, turning one message into a ValidationResult. Subclasses check
 * a value in valilate, return null when it passes, and otherwise build a message containing
 * ALIAS_PLACEHOLDER. getValidationResult substitutes the field alias and puts the message in the
 * warnings list or the errors list, depending on the subclass's level.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation.ValidationLevel;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator.ValidationResult;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractValidator
{
  /** Replaced by the field alias in validation messages. */
  protected static final String ALIAS_PLACEHOLDER = "$alias";

  private final String fieldAlias;

  public AbstractValidator(String fieldAlias)
  {
    // A null alias becomes "", so the replace calls never receive a null replacement.
    this.fieldAlias = fieldAlias == null ? "" : fieldAlias;
  }

  public abstract ValidationResult valilate(Object value);

  protected ValidationResult getValidationResult(String message)
  {
    // Only the Warning level produces a warning; every other level is reported as an error.
    if (ValidationLevel.Warning.equals(getValidationLevel()))
    {
      return getWarningMessages(Arrays.asList(message.replace(ALIAS_PLACEHOLDER, fieldAlias)));
    }
    else
    {
      return getErrorMessages(Arrays.asList(message.replace(ALIAS_PLACEHOLDER, fieldAlias)));
    }
  }

  protected abstract ValidationLevel getValidationLevel();

  private ValidationResult getErrorMessages(List<String> messages)
  {
    ValidationResult result = new ValidationResult();
    result.errors.addAll(messages);
    return result;
  }

  private ValidationResult getWarningMessages(List<String> messages)
  {
    ValidationResult result = new ValidationResult();
    result.warnings.addAll(messages);
    return result;
  }

}
