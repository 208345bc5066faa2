/*
 * Reads one annotation element by invoking its accessor method on the annotation instance. A
 * single Class value is wrapped in JavaClassInfoImpl; other values, including arrays, are returned
 * as produced. enumValue can carry an enum constant across class loaders by matching on the
 * constant's name.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotationParameter;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JavaAnnotationParameterImpl implements JavaAnnotationParameter {

  private final Method method;
  private final Annotation annotation;

  public JavaAnnotationParameterImpl(Method method, Annotation annotation) {
    this.method = method;
    this.annotation = annotation;
  }

  @Override
  public String name() {
    return method.getName();
  }

  @Override
  public JavaClassInfo type() {
    return new JavaClassInfoImpl(method.getReturnType());
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T value() {
    try {
      var value = method.invoke(annotation);
      // Only a single Class is wrapped; a Class[] element comes back as a raw array.
      if (value instanceof Class<?> clazz) {
        return (T) new JavaClassInfoImpl(clazz);
      }
      return (T) value;
    } catch (InvocationTargetException | IllegalAccessException ex) {
      // Reflection failures are rethrown unchecked, with the element and annotation names in the
      // message.
      throw new RuntimeException("Could not read parameter value '" + name()
              + "' of annotation '" + annotation.annotationType().getName() + "'", ex);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends Enum<T>> T enumValue(Class<T> targetEnumClass) {
    // Example: the element's type is a Mode enum loaded by one loader, and the caller passes a
    // Mode class from another loader. The classes differ but their names match and both are enums,
    // so the constant is looked up by name with Enum.valueOf. A name that is missing from the
    // target enum throws IllegalArgumentException.
    if (sameEnumClassButDifferentLoaders(targetEnumClass)) {
      Enum<?> enumValue = (Enum<?>) value();
      return convertToTargetClassValue(targetEnumClass, enumValue);
    }
    // Same class, or not a matching pair of enums: the raw value is returned under an unchecked
    // cast.
    return value();
  }

  private <T extends Enum<T>> T convertToTargetClassValue(Class<T> targetEnumClass, Enum<?> enumValue) {
    return Enum.valueOf(targetEnumClass, enumValue.name());
  }

  private <T extends Enum<T>> boolean sameEnumClassButDifferentLoaders(Class<T> valueType) {
    if (!method.getReturnType().equals(valueType)
            && method.getReturnType().getName().equals(valueType.getName())
            && method.getReturnType().isEnum() && valueType.isEnum()) {
      return true;
    }
    return false;
  }

}
