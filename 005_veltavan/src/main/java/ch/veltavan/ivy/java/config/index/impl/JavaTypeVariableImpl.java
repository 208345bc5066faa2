/*
 * Adapts a reflective TypeVariable, exposing its name and its bounds converted through
 * JavaType.of. Equality and hashing follow the wrapped variable, so two wrappers of the same
 * variable are equal.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;

import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.List;

public class JavaTypeVariableImpl implements JavaTypeVariable
{
  private final TypeVariable<?> tv;

  public JavaTypeVariableImpl(TypeVariable<?> tv)
  {
    this.tv = tv;
  }

  @Override
  public String name()
  {
    return tv.getName();
  }

  @Override
  public List<JavaType> bounds()
  {
    // An unbounded variable such as T reports Object as its single bound, so this list then has
    // one element.
    return Arrays.stream(tv.getBounds())
            .map(JavaType::of)
            .toList();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof JavaTypeVariableImpl that)
    {
      return tv.equals(that.tv);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return tv.hashCode();
  }
}
