/*
 * Marks a field whose value must not already exist, compared case-sensitively. Runtime retention
 * and ValidateBy, which names NotExistCaseSensitiveValidator, let this binding be found by
 * reflection.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.NotExistCaseSensitiveValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define that a field must not exist, case sensitive.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
@ValidateBy(NotExistCaseSensitiveValidator.class)
public @interface NotExistCaseSensitive
{
  /**
   * This int has no default, so each use of the annotation must supply it.
   */
  int value();

  /**
   * Severity reported when the check fails; Error by default.
   */
  NewIvyRuleValidation.ValidationLevel level() default NewIvyRuleValidation.ValidationLevel.Error;
}
