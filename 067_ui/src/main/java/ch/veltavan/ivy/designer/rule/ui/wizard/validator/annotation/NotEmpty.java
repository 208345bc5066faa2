/*
 * Marks a field whose value must not be empty. Runtime retention lets reflection read the mark,
 * and the ValidateBy meta-annotation names NotEmptyValidator as the class bound to it.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.NotEmptyValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define that a field must not be empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@ValidateBy(NotEmptyValidator.class)
public @interface NotEmpty
{
  // Severity reported when the check fails; it stays Error unless a use sets another level.
  NewIvyRuleValidation.ValidationLevel level() default NewIvyRuleValidation.ValidationLevel.Error;
}
