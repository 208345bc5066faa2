/*
 * Rejects a workspace resource that already exists under its exact name, and names that resource
 * in the message. A differently cased match counts as not existing here and is left to
 * NotExistCaseSensitiveValidator.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation.ValidationLevel;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.Unique;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator.ValidationResult;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IResource;

public class UniqueValidator extends AbstractValidator
{

  private final Unique annotation;

  public UniqueValidator(String alias, Unique annotation)
  {
    super(alias);
    this.annotation = annotation;
  }

  @Override
  public ValidationResult valilate(Object value)
  {
    // Values that are not IResource instances, and resources not yet present, pass.
    if (value instanceof IResource && ((IResource)value).exists())
    {
      // The name is shown through getExistingResourceName, so a folder appears in dotted form and
      // a file without its extension.
      String name = NotExistCaseSensitiveValidator.getExistingResourceName((Resource) value);
      return getValidationResult(ALIAS_PLACEHOLDER+" already exists: '" + name + "'.");
    }
    return null;
  }

  @Override
  protected ValidationLevel getValidationLevel()
  {
    return annotation.level();
  }

}
