/*
 * Runtime annotation that names the single parent element a tag must sit inside, at ERROR level by
 * default; {0} in message receives a description of that parent, such as the toString text of an
 * ElementInfo.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiredParent {

    ValidationLevel level() default ValidationLevel.ERROR;

    String message() default "Please move me into a {0}";

    ElementNode parent();
}
