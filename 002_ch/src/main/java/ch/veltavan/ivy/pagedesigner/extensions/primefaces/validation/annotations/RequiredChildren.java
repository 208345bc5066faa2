/*
 * Runtime annotation that lists child elements a tag needs, at ERROR level by default; message and
 * messagePlural each fill {0} with the text to show.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiredChildren {

    ValidationLevel level() default ValidationLevel.ERROR;

    String message() default "Please add a {0}";

    String messagePlural() default "Please add {0} children elements";

    ElementNode[] children();
}
