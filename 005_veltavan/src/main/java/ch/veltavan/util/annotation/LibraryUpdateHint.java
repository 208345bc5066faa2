package ch.veltavan.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks code that works around a problem of a library and can be revised when the library is
 * updated.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface LibraryUpdateHint
{
  /** what can change after the update */
  String description();

  /** the library, e.g. its jar name */
  String library() default "";

  /** the issue that describes the problem */
  String issue() default "";
}
