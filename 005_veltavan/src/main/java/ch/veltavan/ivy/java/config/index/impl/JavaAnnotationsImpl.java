/*
 * Finds one annotation on a reflected element such as a class, field or parameter. It compares
 * each annotation's type, as a JavaClassName, with the requested name and wraps the first match in
 * JavaAnnotationImpl. The two methods differ only in the reflective list they scan.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.lang.reflect.AnnotatedElement;
import java.util.Arrays;
import java.util.Optional;

public class JavaAnnotationsImpl implements JavaAnnotations {

  private final AnnotatedElement element;

  public JavaAnnotationsImpl(AnnotatedElement element) {
    this.element = element;
  }

  @Override
  public Optional<JavaAnnotation> annotation(JavaClassName annotationName) {
    // getAnnotations also includes class annotations inherited from superclasses when the
    // annotation type is @Inherited.
    return Arrays.stream(element.getAnnotations())
            .filter(a -> JavaClassName.ofClass(a.annotationType()).equals(annotationName))
            .map(JavaAnnotationImpl::new)
            .map(JavaAnnotation.class::cast)
            .findFirst();
  }

  @Override
  public Optional<JavaAnnotation> declaredAnnotation(JavaClassName annotationName) {
    // getDeclaredAnnotations returns only annotations written directly on this element, never
    // inherited ones.
    return Arrays.stream(element.getDeclaredAnnotations())
            .filter(a -> JavaClassName.ofClass(a.annotationType()).equals(annotationName))
            .map(JavaAnnotationImpl::new)
            .map(JavaAnnotation.class::cast)
            .findFirst();
  }

}
