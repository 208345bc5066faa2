/*
 * Annotation for fields, kept at run time, with a required string value, a cascading flag that
 * defaults to true, and a required IReferenceChecker class that supplies the reference test.
 */
package ch.veltavan.ivy.persistence.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface OnDeleteForeignInvalidateThisCache
{
  public String value();
  public boolean isCascading() default true;
  public Class<? extends IReferenceChecker<? extends IPersistentObject>> referenceChecker();
}
