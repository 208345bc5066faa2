/*
 * Checks a rule namespace with the shared FormatValidator logic, using a checker for Java package
 * names, at the level taken from the WithPackageFormat annotation.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.checking.ForbiddenNamesFormatChecker;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation.ValidationLevel;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.WithPackageFormat;

public class PackageNameFormatValidator extends FormatValidator
{
  /**
   * One checker instance, shared by all validators of this class, built from the Java package
   * pattern with "." as separator and the Java keyword list as forbidden names.
   */
  private static final FormatChecker RULE_NAMESPACE = new ForbiddenNamesFormatChecker("Rule Namespace", CommonFormats.JAVA_PACKAGE.getPattern(), ".", CommonFormats.JAVA_KEYWORDS);

  private final WithPackageFormat annotation;

  public PackageNameFormatValidator(String alias, WithPackageFormat annotation)
  {
    super(alias);
    this.annotation = annotation;
  }

  @Override
  protected ValidationLevel getValidationLevel()
  {
    return annotation.level();
  }

  @Override
  protected FormatChecker getChecker()
  {
    return RULE_NAMESPACE;
  }

}
