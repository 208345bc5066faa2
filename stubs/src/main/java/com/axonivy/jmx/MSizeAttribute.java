// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes the size of a collection or map field (or of the collection a method returns) as read-only attribute.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MSizeAttribute
{
  /** name of the attribute, default: name of the field or property followed by "Size" */
  String name() default "";

  String description() default "";
}
