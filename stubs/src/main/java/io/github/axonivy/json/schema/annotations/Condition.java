// Stand-in for an outside JSON-schema annotation library that no registry serves; written from the callers in this tree.
package io.github.axonivy.json.schema.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Conditional schema: if the property equals {@link #ifConst()}, the sibling property {@link #thenProperty()} must
 * match the schema referenced by {@link #thenRef()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@java.lang.annotation.Repeatable(Condition.List.class)
public @interface Condition
{
  String ifConst();

  String thenProperty();

  String thenRef();

  /** several conditions on one property */
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.FIELD, ElementType.METHOD})
  @interface List
  {
    Condition[] value();
  }
}
