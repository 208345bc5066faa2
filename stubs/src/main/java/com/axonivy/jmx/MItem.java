// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field or getter of a {@link MComposite} class as item of the composite data.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MItem
{
  /** name of the item, default: field name or property name of the getter */
  String name() default "";

  String description() default "";

  /** type that describes the value (or the elements of a collection), default: the declared type */
  Class<?> type() default Object.class;
}
