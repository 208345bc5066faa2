package ch.veltavan.solvozo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a widget of the widget library whose String arguments are macro expanded on
 * the server (see {@link UlcMacroExpandAspect}) before the method gets them.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UlcMacroExpand
{
}
