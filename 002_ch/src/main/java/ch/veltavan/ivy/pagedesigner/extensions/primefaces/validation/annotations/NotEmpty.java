/*
 * Runtime annotation that flags an empty element, at INFORMATION level by default; ignore and
 * acceptOnly take element descriptions, and visualAttrs takes attribute descriptions.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NotEmpty {

    ValidationLevel level() default ValidationLevel.INFORMATION;

    /**
     * Same text as IValidationMessage.NOT_EMPTY; {0} is a MessageFormat placeholder.
     */
    String message() default "This {0} is empty";

    ElementNode[] ignore() default {};

    ElementNode[] acceptOnly() default {};

    Attribute[] visualAttrs() default {};
}
