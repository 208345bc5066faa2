package ch.veltavan.ivy.java.config.index;

import ch.veltavan.ivy.java.config.index.impl.EmptyJavaAnnotations;

import java.util.Optional;

/**
 * A set of annotations. This set does not remove duplicate annotations that
 * come from different sources.
 */
public interface JavaAnnotations {

  /**
   * Finds an annotation on this field or any of the extended/interfaced types
   *
   * @param className of the annotation
   * @return the first annotation definition that is an instance of the given
   *         type
   */
  Optional<JavaAnnotation> annotation(JavaClassName className);

  /**
   * Finds an explicitly defined (not inherited) annotation on this field or any
   * of the extended/interfaced types
   *
   * @param className of the annotation
   * @return the first annotation definition
   */
  Optional<JavaAnnotation> declaredAnnotation(JavaClassName className);

  /**
   * An empty annotation set
   *
   * @return empty set
   */
  public static JavaAnnotations empty() {
    // Always returns the same shared instance.
    return EmptyJavaAnnotations.INSTANCE;
  }

}
