/*
 * Represents the type of the EL null literal, backed by Object's class and named null. It equals
 * only itself, and its hash code follows identity to match.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.java.config.index.JavaClassName;

public class NullType extends ElType
{

  public static final JavaClassName NAME = JavaClassName.of("null");

  public NullType(TypeRepositoryImpl types)
  {
    super(types, types.object().javaClass());
  }

  @Override
  public JavaClassName name()
  {
    return NAME;
  }

  @Override
  public String toString()
  {
    return "ElType [null]";
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return System.identityHashCode(this);
  }

}
