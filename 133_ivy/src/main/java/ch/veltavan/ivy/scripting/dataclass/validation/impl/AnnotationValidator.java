/*
 * Checks the annotation texts of a data class against loaded Java classes for one element target,
 * and collects error and warning messages. Each text is cut at its first "(" so arguments are
 * never examined. The checks then run in order, and the first failing check gives that annotation
 * at most one message: leading "@", the class resolves, it is an annotation type, its @Target
 * allows the target, and it is deprecated. Messages accumulate in one instance-wide list, which
 * validate() returns directly, so a second call appends to the same list.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.language.check.DeprecationChecker;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnnotationValidator {

  private final List<DataClassAnnotation> annotations;
  private final ITypeAnalyser typeAnalyser;
  private final ElementType target;
  private final List<IvyValidationMessage> messages = new ArrayList<>();

  public AnnotationValidator(List<DataClassAnnotation> annotations, ITypeAnalyser typeAnalyser,
          ElementType target) {
    this.annotations = annotations;
    this.typeAnalyser = typeAnalyser;
    this.target = target;
  }

  public List<IvyValidationMessage> validate() {
    annotations.stream()
            .map(a -> StringUtils.substringBefore(a.fullAnnotation(), "("))
            .forEach(this::validate);
    return messages;
  }

  private void validate(String annotation) {
    if (!annotation.startsWith("@")) {
      messages.add(error("The annotation ''{0}'' does not start with ''@''.", annotation));
      return;
    }

    String annotationType = annotation.substring(1);
    // The name without '@' is resolved through the type analyser; null means it could not be
    // loaded.
    Class<?> annotationClass = typeAnalyser.loadJavaClass(annotationType);
    if (annotationClass == null) {
      messages.add(error("The annotation ''{0}'' was not found.", annotation));
      return;
    }
    if (!annotationClass.isAnnotation()) {
      messages.add(error("The type ''{0}'' cannot be used as an annotation.", annotationType));
      return;
    }
    if (!annotationIsAllowedOnTarget(annotationClass)) {
      messages.add(error("The annotation ''{0}'' is not allowed here.", annotation));
      return;
    }
    // Deprecation is reported only as a warning, and only after all error checks have passed.
    if (DeprecationChecker.isDeprecated(annotationClass)) {
      messages.add(warning("The annotation ''{0}'' is deprecated.", annotation));
      return;
    }
  }

  private boolean annotationIsAllowedOnTarget(Class<?> annotation) {
    Target targetAnnotation = annotation.getAnnotation(Target.class);
    if (targetAnnotation == null) {
      return true;
    }
    for (ElementType elementType : targetAnnotation.value()) {
      if (elementType == target) {
        return true;
      }
    }
    return false;
  }

  private IvyValidationMessage error(String message, Object... messageArguments) {
    return new IvyValidationMessage(2, message, messageArguments);
  }

  private IvyValidationMessage warning(String message, Object... messageArguments) {
    return new IvyValidationMessage(1, message, messageArguments);
  }

}
