// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a field or a method as attribute of the MBean. A method without parameters is the getter; if
 * {@link #isWritable()} the matching <code>set</code> method (or the field itself) is the setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MAttribute
{
  /** name of the attribute, default: field name or property name of the getter; may hold #{...} parts */
  String name() default "";

  String description() default "";

  boolean isWritable() default false;

  /** type that describes the value (or the elements of a collection), default: the declared type */
  Class<?> type() default Object.class;
}
