// Stand-in for an outside JSON-schema annotation library that no registry serves; written from the callers in this tree.
package io.github.axonivy.json.schema.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** the known keys of the annotated map type are the properties that the contributor lists */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface PropertiesProvider
{
  Class<? extends PropertyContributor> value();
}
