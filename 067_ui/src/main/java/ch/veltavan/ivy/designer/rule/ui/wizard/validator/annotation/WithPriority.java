package ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define a priority of a specific annotations for a field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface WithPriority
{
  /**
   * Returns the priority
   */
  int value();
}
