/*
 * Wraps a reflected Annotation and exposes its elements as JavaAnnotationParameter objects, built
 * from the declared methods of the annotation type. Lookups by name rebuild and scan that list on
 * every call. value() is simply the element named "value". A missing element raises
 * IllegalArgumentException naming the element and the annotation type.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaAnnotationParameter;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class JavaAnnotationImpl implements JavaAnnotation {

  private final Annotation annotation;

  public JavaAnnotationImpl(Annotation annotation) {
    this.annotation = annotation;
  }

  @Override
  public JavaClassInfo type() {
    return new JavaClassInfoImpl(annotation.annotationType());
  }

  @Override
  public <T> T value() {
    return parameterValue("value");
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T parameterValue(String name) {
    // The cast is unchecked, so a mismatch with the caller's T shows up as a ClassCastException at
    // the call site. Class-valued elements arrive already wrapped as JavaClassInfo.
    return (T) parameter(name)
            .map(JavaAnnotationParameter::value)
            .orElseThrow(() -> new IllegalArgumentException(
                    "Parameter '" + name + "' not found on annotation '"
                            + annotation.annotationType().getName() + "'"));
  }

  @Override
  public <T extends Enum<T>> T parameterEnumValue(String name, Class<T> valueType) {
    // Delegates to the parameter's enumValue, which converts an enum constant loaded by another
    // class loader to valueType by its name.
    return parameter(name)
            .map(p -> p.enumValue(valueType))
            .orElseThrow(() -> new IllegalArgumentException(
                    "Parameter '" + name + "' not found on annotation '"
                            + annotation.annotationType().getName() + "'"));
  }

  @Override
  public List<JavaAnnotationParameter> parameters() {
    // The declared methods of an annotation type are its elements; reflection gives them in no
    // fixed order.
    return Arrays.stream(annotation.annotationType().getDeclaredMethods())
            .map(m -> new JavaAnnotationParameterImpl(m, annotation))
            .map(JavaAnnotationParameter.class::cast)
            .toList();
  }

  @Override
  public Optional<JavaAnnotationParameter> parameter(String name) {
    return parameters().stream()
            .filter(p -> p.name().equals(name))
            .findFirst();
  }
}
