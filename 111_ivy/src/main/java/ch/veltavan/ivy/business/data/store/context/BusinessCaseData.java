/*
 * Runtime-retained annotation for types, carrying an optional string value that defaults to the
 * empty string.
 */
package ch.veltavan.ivy.business.data.store.context;

import ch.veltavan.api.PublicAPI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@PublicAPI
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BusinessCaseData
{
  String value() default "";
}
