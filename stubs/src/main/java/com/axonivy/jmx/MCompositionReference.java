// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The object held by the field is registered as MBean of its own together with the object that holds it, and
 * unregistered with it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MCompositionReference
{
  /** if true the name of the referenced bean is appended to the name of the bean that holds the field */
  boolean concatName() default false;
}
