/*
 * Runtime annotation that names attributes a tag should set, reported at WARNING level by default.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiredAttributes {

    ValidationLevel level() default ValidationLevel.WARNING;

    /**
     * Doubled single quotes are MessageFormat's escape, so {0}=value renders as Please set the
     * 'value' attribute; messageAlt also takes a second name for {1}.
     */
    String message() default "Please set the ''{0}'' attribute";

    String messageAlt() default "Please set the ''{0}'' or ''{1}'' attribute";

    Attribute[] attributes();
}
