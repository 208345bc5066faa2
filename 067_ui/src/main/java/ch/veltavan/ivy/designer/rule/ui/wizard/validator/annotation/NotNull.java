/*
 * Marks a field that must not be null. The mark can be read at runtime, and ValidateBy names
 * NotNullValidator as the class bound to it.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.NotNullValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define that a field must not be null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@ValidateBy(NotNullValidator.class)
public @interface NotNull
{
  // Severity reported when the check fails; left unset it is Error, like the other annotations
  // here that declare a level.
  NewIvyRuleValidation.ValidationLevel level() default NewIvyRuleValidation.ValidationLevel.Error;

}
