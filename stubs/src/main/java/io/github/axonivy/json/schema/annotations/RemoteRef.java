// Stand-in for an outside JSON-schema annotation library that no registry serves; written from the callers in this tree.
package io.github.axonivy.json.schema.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The schema of the property is not generated but referenced: {@link #value()} is the reference of the property's
 * schema, {@link #mapValueType()} the reference of the value schema of a map property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface RemoteRef
{
  String value() default "";

  String mapValueType() default "";
}
