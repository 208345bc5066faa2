// Stand-in for an outside JSON-schema annotation library that no registry serves; written from the callers in this tree.
package io.github.axonivy.json.schema.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** example values that the generated schema shows for the property */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
public @interface Examples
{
  String[] value();
}
