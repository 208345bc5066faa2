/*
 * A validation message with a severity level, an optional annotation class and an optional type,
 * of which CMS is the only one. The message and the level can be changed after creation, while the
 * annotation class and the type cannot. Results sort by level, from INFORMATION up to ERROR.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation;

import java.lang.annotation.Annotation;

public class ValidationResult implements Comparable<ValidationResult>
{
  private String fMessage;
  private ValidationLevel fLevel;
  private final Class<? extends Annotation> fAnnotationClass;
  private final Type fType;

  public enum Type
  {
    CMS
  }

  public ValidationResult(String message, ValidationLevel level, Class<? extends Annotation> annotationClass)
  {
    // The type defaults to null, and the two-argument constructor also leaves the annotation class
    // null.
    this(message, level, annotationClass, null);
  }

  public ValidationResult(String message, ValidationLevel level, Class<? extends Annotation> annotationClass, Type type)
  {
    fMessage = message;
    fLevel = level;
    fAnnotationClass = annotationClass;
    fType = type;
  }

  public ValidationResult(String message, ValidationLevel level)
  {
    this(message, level, null);
  }

  public String getMessage()
  {
    return fMessage;
  }

  public void setMessage(String message)
  {
    fMessage = message;
  }

  public ValidationLevel getLevel()
  {
    return fLevel;
  }

  public void setLevel(ValidationLevel level)
  {
    fLevel = level;
  }

  public Class<? extends Annotation> getAnnotationClass()
  {
    return fAnnotationClass;
  }

  public Type getType()
  {
    return fType;
  }

  @Override
  public int compareTo(ValidationResult other)
  {
    // Subtracts ordinals: ERROR (2) against INFORMATION (0) gives 2, so sorting puts lower
    // severities first. Both levels must be non-null.
    return this.getLevel().ordinal() - other.getLevel().ordinal();
  }
}
