/*
 * Runtime annotation on a type that limits one attribute to a fixed list of allowed values,
 * reported at ERROR level unless another level is given.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AttributeBoundary {

    Attribute attribute();

    String[] values();

    ValidationLevel level() default ValidationLevel.ERROR;
}
