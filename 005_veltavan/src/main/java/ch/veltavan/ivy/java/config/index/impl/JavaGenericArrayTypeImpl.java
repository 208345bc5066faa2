/*
 * Wraps a GenericArrayType such as T[] or List<String>[], exposing its type name and its component
 * type converted through JavaType.of. For example, List<String>[] has the component List<String>.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaGenericArrayType;
import ch.veltavan.ivy.java.config.index.JavaType;

import java.lang.reflect.GenericArrayType;

public class JavaGenericArrayTypeImpl implements JavaGenericArrayType {

  private final GenericArrayType genericArrayType;

  public JavaGenericArrayTypeImpl(GenericArrayType genericArrayType) {
    this.genericArrayType = genericArrayType;
  }

  @Override
  public String name() {
    return genericArrayType.getTypeName();
  }

  @Override
  public JavaType componentType() {
    return JavaType.of(genericArrayType.getGenericComponentType());
  }
}
