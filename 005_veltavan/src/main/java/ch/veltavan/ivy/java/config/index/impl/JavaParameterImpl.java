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
    // Yields synthesized names such as "arg0" unless the class was compiled with -parameters.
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
    // Equality uses only the declared type. Name, position, annotations and owning method are
    // ignored, so any two int parameters are equal.
    if (obj instanceof JavaParameterImpl other && parameter.getType().equals(other.parameter.getType())) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return parameter.getType().hashCode();
  }
}
