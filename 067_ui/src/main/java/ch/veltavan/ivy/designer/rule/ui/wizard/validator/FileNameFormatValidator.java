/*
 * Checks rule file names against a fixed pattern, using the FormatValidator check at the level
 * taken from the field's annotation.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation.ValidationLevel;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.WithFileNameFormat;

public class FileNameFormatValidator extends FormatValidator
{
  /**
   * A name must start with a word character and may then contain word characters, dots and
   * hyphens, so "my-rule.v2" passes and ".rule" fails.
   */
  private static final FormatChecker RULEFILE_NAME = new FormatChecker("RuleFile Name", "\\w+[\\w\\.\\-]*");

  private final WithFileNameFormat fAnnotation;

  public FileNameFormatValidator(String alias, WithFileNameFormat annotation)
  {
    super(alias);
    fAnnotation = annotation;
  }

  @Override
  protected ValidationLevel getValidationLevel()
  {
    return fAnnotation.level();
  }

  @Override
  protected FormatChecker getChecker()
  {
    return RULEFILE_NAME;
  }
}
