package ch.veltavan.api;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member of the API as experimental: it may change or go away in a later version
 * without notice.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Experimental {
}
