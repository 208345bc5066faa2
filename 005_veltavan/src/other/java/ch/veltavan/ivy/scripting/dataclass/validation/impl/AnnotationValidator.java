/*
 * Checks each annotation written on a data class element against a Java type index and collects
 * error or warning messages. validate() strips any argument list from each annotation, then runs a
 * fixed chain of checks on it: a leading '@', a resolvable type, a type that is an annotation,
 * permission on the configured ElementType, and finally deprecation. The first failing check
 * records one error and stops work on that annotation. Deprecation only adds a warning, and only
 * after every other check has passed.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnnotationValidator {

  public record AnnotationValidationResult(String text, ProjectValidatorResult.Severity severity) {
  }

  /**
   * The checks fill this list and validate() returns it as is; it is never cleared, so a second
   * call to validate() appends to the same list.
   */
  private final List<AnnotationValidationResult> messages = new ArrayList<>();
  private final List<DataClassAnnotation> annotations;
  private final ITypeAnalyser typeAnalyser;
  private final ElementType target;

  public AnnotationValidator(List<DataClassAnnotation> annotations, ITypeAnalyser typeAnalyser, ElementType target) {
    this.annotations = annotations;
    this.typeAnalyser = typeAnalyser;
    this.target = target;
  }

  public List<AnnotationValidationResult> validate() {
    annotations.stream()
      .map(annotation -> StringUtils.substringBefore(annotation.fullAnnotation(), "("))
      .forEach(this::validate);
    return messages;
  }

  private void validate(String annotation) {
    if (!annotation.startsWith("@")) {
      messages.add(error("The annotation '" + annotation + "' does not start with '@'."));
      return;
    }

    // The text after '@' is resolved as written; a null class means the index has no such type.
    var annotationType = annotation.substring(1);
    var annotationClass = typeAnalyser.javaClass(annotationType);
    if (annotationClass == null) {
      messages.add(error("The annotation '" + annotation + "' was not found."));
      return;
    }

    if (!annotationClass.isAnnotation()) {
      messages.add(error("The type '" + annotationType + "' cannot be used as an annotation."));
      return;
    }

    if (!annotationIsAllowedOnTarget(annotationClass)) {
      messages.add(error("The annotation '" + annotation + "' is not allowed here."));
      return;
    }

    if (annotationClass.annotations().annotation(JavaAnnotation.DEPRECATED).isPresent()) {
      messages.add(warning("The annotation '" + annotation + "' is deprecated."));
    }
  }

  private boolean annotationIsAllowedOnTarget(JavaClassInfo annotation) {
    var targetAnnotation = annotation.annotations().annotation(JavaAnnotation.TARGET);
    if (targetAnnotation.isEmpty()) {
      return true;
    }
    var elementTypes = (ElementType[]) targetAnnotation.get().value();
    if (elementTypes == null) {
      return true;
    }
    for (var elementType : elementTypes) {
      if (elementType == target) {
        return true;
      }
    }
    return false;
  }

  private AnnotationValidationResult error(String message) {
    return new AnnotationValidationResult(message, ProjectValidatorResult.Severity.ERROR);
  }

  private AnnotationValidationResult warning(String message) {
    return new AnnotationValidationResult(message, ProjectValidatorResult.Severity.WARN);
  }

}
