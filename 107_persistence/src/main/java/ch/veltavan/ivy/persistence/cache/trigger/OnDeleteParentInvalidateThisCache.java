/*
 * Annotation for classes and other types, kept at run time and carrying one required string value
 * that can be read through reflection.
 */
package ch.veltavan.ivy.persistence.cache.trigger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.TYPE)
public @interface OnDeleteParentInvalidateThisCache
{
  public String value();
}
