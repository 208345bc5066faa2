/*
 * Implements ConstraintDescriptor for one annotation type by delegating every method to one
 * descriptor fixed at construction and returning its results unchanged, so a subclass replaces
 * only what it alters, such as the message template or the attributes.
 */
package ch.veltavan.ivy.beanvalidation.metadata;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintTarget;
import javax.validation.ConstraintValidator;
import javax.validation.Payload;
import javax.validation.metadata.ConstraintDescriptor;
import javax.validation.metadata.ValidateUnwrappedValue;

/**
 * Forwards every call to the wrapped constraint descriptor; subclasses override what they change.
 *
 * @param <T> the constraint annotation
 */
public class ContraintDescriptorWrapper<T extends Annotation> implements ConstraintDescriptor<T>
{
  /**
   * Never replaced after construction; the generic type ties it to the same annotation as this
   * wrapper.
   */
  private final ConstraintDescriptor<T> original;

  public ContraintDescriptorWrapper(ConstraintDescriptor<T> original)
  {
    this.original = original;
  }

  @Override
  public T getAnnotation()
  {
    return original.getAnnotation();
  }

  @Override
  public String getMessageTemplate()
  {
    return original.getMessageTemplate();
  }

  @Override
  public Set<Class<?>> getGroups()
  {
    return original.getGroups();
  }

  @Override
  public Set<Class<? extends Payload>> getPayload()
  {
    return original.getPayload();
  }

  @Override
  public ConstraintTarget getValidationAppliesTo()
  {
    return original.getValidationAppliesTo();
  }

  @Override
  public List<Class<? extends ConstraintValidator<T, ?>>> getConstraintValidatorClasses()
  {
    return original.getConstraintValidatorClasses();
  }

  @Override
  public Map<String, Object> getAttributes()
  {
    return original.getAttributes();
  }

  @Override
  public Set<ConstraintDescriptor<?>> getComposingConstraints()
  {
    // The composing descriptors come back from the wrapped one as they are, so changes a subclass
    // makes here do not reach them.
    return original.getComposingConstraints();
  }

  @Override
  public boolean isReportAsSingleViolation()
  {
    return original.isReportAsSingleViolation();
  }

  @Override
  public ValidateUnwrappedValue getValueUnwrapping()
  {
    return original.getValueUnwrapping();
  }

  @Override
  public <U> U unwrap(Class<U> type)
  {
    // Unwrapping goes to the wrapped descriptor, so the type asked for is matched against it and
    // not against this wrapper.
    return original.unwrap(type);
  }
}
