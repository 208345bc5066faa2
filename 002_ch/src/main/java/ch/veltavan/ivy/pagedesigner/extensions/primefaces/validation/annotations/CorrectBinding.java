/*
 * Runtime annotation on a type that lists the attribute-to-validator bindings it expects; its
 * findings default to WARNING, milder than the ERROR default of the required-element annotations.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CorrectBinding {

    ValidationLevel level() default ValidationLevel.WARNING;

    Binding[] bindings();
}
