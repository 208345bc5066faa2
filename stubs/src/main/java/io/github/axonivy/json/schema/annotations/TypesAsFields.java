// Stand-in for an outside JSON-schema annotation library that no registry serves; written from the callers in this tree.
package io.github.axonivy.json.schema.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** each type that the registry lists becomes a property of the annotated object schema */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface TypesAsFields
{
  Class<? extends FieldRegistry> value();

  /** lists the types; needs a constructor without parameters */
  interface FieldRegistry
  {
    java.util.Set<Class<?>> types();

    /** name of the property for the type */
    default String fieldName(Class<?> type)
    {
      return type.getSimpleName();
    }

    /** type whose schema describes the property */
    default Class<?> valueType(Class<?> type)
    {
      return type;
    }
  }
}
