package ch.veltavan.ivy.security.restricted.fw;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Guards a method of an {@link IAuthorisable} with a permission rule, e.g.
 * <code>"SESSION OWNS UserRead PERMISSION OR IS SYSTEM"</code>. The rule is evaluated against the
 * object the method is called on and the current session before the method runs.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionCheck
{
  /**
   * @return the permission rule that the current session must fulfil
   */
  String value();
}
