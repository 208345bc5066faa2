/*
 * Pairs a tag attribute, "value" by default, with the validator class expected for it; instances
 * fill the bindings array of CorrectBinding.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Binding {

    String attribute() default "value";

    Class<?> validatorClass();
}
