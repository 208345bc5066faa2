/*
 * Rejects only a null value, at the level taken from the NotNull annotation.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation.ValidationLevel;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.NotNull;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator.ValidationResult;

public class NotNullValidator extends AbstractValidator
{

  private final NotNull fAnnotation;

  public NotNullValidator(String alias, NotNull annotation)
  {
    super(alias);
    fAnnotation = annotation;
  }

  @Override
  public ValidationResult valilate(Object value)
  {
    // Empty or blank strings pass here; NotEmptyValidator covers those.
    if (value == null)
    {
      return getValidationResult(ALIAS_PLACEHOLDER + " is not defined.");
    }
    return null;
  }

  @Override
  protected ValidationLevel getValidationLevel()
  {
    return fAnnotation.level();
  }
}
