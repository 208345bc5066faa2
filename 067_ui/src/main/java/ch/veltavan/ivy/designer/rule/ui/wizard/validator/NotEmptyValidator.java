/*
 * Rejects a value that is null or whose string form is blank, at the level taken from the NotEmpty
 * annotation.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation.ValidationLevel;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.NotEmpty;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator.ValidationResult;

import org.apache.commons.lang3.StringUtils;

public class NotEmptyValidator extends AbstractValidator
{
  private final NotEmpty annotation;

  public NotEmptyValidator(String alias, NotEmpty annotation)
  {
    super(alias);
    this.annotation = annotation;
  }

  @Override
  public ValidationResult valilate(Object value)
  {
    // isBlank also rejects whitespace-only input, so "   " fails, as "" does. Non-string values
    // are tested through String.valueOf.
    if (value == null || StringUtils.isBlank(String.valueOf(value)))
    {
      return getValidationResult(ALIAS_PLACEHOLDER+" must be specified.");
    }
    return null;
  }

  @Override
  protected ValidationLevel getValidationLevel()
  {
    return annotation.level();
  }

}
