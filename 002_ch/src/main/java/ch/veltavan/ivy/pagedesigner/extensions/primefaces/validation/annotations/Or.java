/*
 * Runtime annotation on a type whose only member lists annotation classes; it has no default, so
 * every use must give the array explicitly.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Or {

    Class<? extends Annotation>[] value();
}
