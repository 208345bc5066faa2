package ch.veltavan.ivy.richdialog.widgets;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a widget method whose String arguments are macro expanded at runtime (on the server, see
 * {@link MacroExpandAspect}) before the method gets them.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MacroExpand
{
}
