/*
 * Wraps a reflected method or constructor Parameter, exposing its name, raw and generic types, and
 * annotations. Equality and hash delegate to the Parameter, so two wrappers of the same parameter
 * are equal.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaParameter;
import ch.veltavan.ivy.java.config.index.JavaType;

import java.lang.reflect.Parameter;

public class JavaParameterImpl implements JavaParameter {

  private final Parameter parameter;

  public JavaParameterImpl(Parameter parameter) {
    this.parameter = parameter;
  }

  @Override
  public String name() {
    // Real names appear only when the class was compiled with parameter metadata; otherwise
    // reflection returns arg0, arg1 and so on.
    return parameter.getName();
  }

  @Override
  public JavaClassInfo type() {
    return new JavaClassInfoImpl(parameter.getType());
  }

  @Override
  public JavaType genericType() {
    return JavaType.of(parameter.getParameterizedType());
  }

  @Override
  public JavaAnnotations annotations() {
    return new JavaAnnotationsImpl(parameter);
  }

  @Override
  public boolean equals(Object obj) {
    // Equality delegates to the underlying reflected parameter, which compares the owning
    // method and the position.
    if (obj instanceof JavaParameterImpl other && parameter.equals(other.parameter)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same Parameter as equals, so equal wrappers hash alike.
    return parameter.hashCode();
  }
}
