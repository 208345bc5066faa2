/*
 * Adapts a reflective ParameterizedType to the JavaParameterizedType view. It exposes the type's
 * text form, its raw class wrapped as class info, and its type arguments, each converted through
 * JavaType.of.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaParameterizedType;
import ch.veltavan.ivy.java.config.index.JavaType;

import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;

public class JavaParameterizedTypeImpl implements JavaParameterizedType
{
  private final ParameterizedType pt;

  public JavaParameterizedTypeImpl(ParameterizedType pt)
  {
    this.pt = pt;
  }

  @Override
  public String name()
  {
    return pt.toString();
  }

  @Override
  public JavaClassInfo rawType()
  {
    // The cast assumes the raw type is a Class, although reflection declares it only as a Type.
    return new JavaClassInfoImpl((Class<?>)pt.getRawType());
  }

  @Override
  public List<JavaType> typeArguments()
  {
    return Arrays.stream(pt.getActualTypeArguments())
            .map(JavaType::of)
            .toList();
  }
}
