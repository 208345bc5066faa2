package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.UniqueValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define that a field's value must be unique among all values of other fields annotated with
 * {@link Unique} too.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@ValidateBy(UniqueValidator.class)
public @interface Unique
{
  // Level for clashes with other @Unique fields; defaults to Error, so a duplicate value gets
  // Error unless another level is given.
  NewIvyRuleValidation.ValidationLevel level() default NewIvyRuleValidation.ValidationLevel.Error;
}
