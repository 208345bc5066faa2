package ch.veltavan.api;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member as part of the public API. The value says at which level of the script editor the
 * member is offered (see StandardVisibilityFilter).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface PublicAPI {

  IvyScriptVisibility value() default IvyScriptVisibility.NOVICE;
}
