// Stand-in for an outside JSON-schema annotation library that no registry serves; written from the callers in this tree.
package io.github.axonivy.json.schema.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** the schema of the annotated base type is one of the types that the registry lists */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface Implementations
{
  Class<? extends TypeReqistry> value();

  /** lists the implementations; needs a constructor without parameters */
  interface TypeReqistry
  {
    java.util.Set<Class<?>> types();

    /** common base type of the implementations */
    Class<?> base();
  }
}
