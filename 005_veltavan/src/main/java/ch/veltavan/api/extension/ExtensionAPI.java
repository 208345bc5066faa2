package ch.veltavan.api.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Optional annotation to explicitly mark classes (usually interfaces) as
 * extension API.<br>
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ExtensionAPI { // NOSONAR Only marker if API is leaked by implementation interface or class.
}
