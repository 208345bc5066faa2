/*
 * Wraps a reflected Field, giving its name, its raw type, its generic type and its annotations;
 * each call builds a new wrapper.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaField;
import ch.veltavan.ivy.java.config.index.JavaType;

import java.lang.reflect.Field;

public class JavaFieldImpl implements JavaField {

  private final Field field;

  public JavaFieldImpl(Field field) {
    this.field = field;
  }

  @Override
  public String name() {
    return field.getName();
  }

  @Override
  public JavaClassInfo type() {
    // The erased type: for a field declared as List<String> this is List, while genericType keeps
    // the type argument.
    return new JavaClassInfoImpl(field.getType());
  }

  @Override
  public JavaType genericType() {
    return JavaType.of(field.getGenericType());
  }

  @Override
  public JavaAnnotations annotations() {
    return new JavaAnnotationsImpl(field);
  }

}
