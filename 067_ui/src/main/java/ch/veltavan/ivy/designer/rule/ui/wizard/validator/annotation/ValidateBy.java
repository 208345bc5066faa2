package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import ch.veltavan.ivy.designer.rule.ui.wizard.validator.AbstractValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation just in case you need to bind a class to a {@link AbstractValidator}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ValidateBy
{
  /**
   * Must name an AbstractValidator subclass; RUNTIME retention keeps this readable by reflection
   * on each field annotation.
   */
  Class<? extends AbstractValidator> value();
}
