/*
 * A JavaAnnotations that never finds an annotation: both lookups return an empty Optional whatever
 * name is passed. It keeps no state, so the single shared INSTANCE serves every caller.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.Optional;

public final class EmptyJavaAnnotations implements JavaAnnotations {

  public static final EmptyJavaAnnotations INSTANCE = new EmptyJavaAnnotations();

  @Override
  public Optional<JavaAnnotation> annotation(JavaClassName annotationName) {
    return Optional.empty();
  }
  
  @Override
  public Optional<JavaAnnotation> declaredAnnotation(JavaClassName annotationName) {
    return Optional.empty();
  }
}
