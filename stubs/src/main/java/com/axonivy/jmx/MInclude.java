// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The attributes and operations of the object held by the field (or returned by the method) are added to the
 * MBean of the object that holds it. Expressions in their names are evaluated on the included object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MInclude
{
  /** class whose annotated members are included, default: the class of the value */
  Class<?> type() default Object.class;
}
