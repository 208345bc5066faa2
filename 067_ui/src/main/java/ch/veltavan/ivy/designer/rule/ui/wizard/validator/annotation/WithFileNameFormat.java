package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.FileNameFormatValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define that a field's value must be a valid file name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@ValidateBy(FileNameFormatValidator.class)
public @interface WithFileNameFormat
{
  // Defaults to Error when omitted; give another ValidationLevel so an invalid file name gets a
  // different severity.
  NewIvyRuleValidation.ValidationLevel level() default NewIvyRuleValidation.ValidationLevel.Error;
}
