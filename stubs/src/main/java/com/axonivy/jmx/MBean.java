// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances can be registered as MBeans by {@link MBeans#registerMBeanFor(Object)}.
 * {@link #value()} is the object name; it may hold <code>#{property.path}</code> parts that are read from the
 * instance. A name without a domain (no ':') is appended to the name of the bean that references it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MBean
{
  String value() default "";

  String description() default "";

  /** if another bean with the same name is registered already, a counter is added to the name */
  boolean makeNameUnique() default false;
}
