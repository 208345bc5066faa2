package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define an alias for a specific field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Alias
{
  /**
   * Returns the aliases name
   */
  String value();
}
