/*
 * Implements BeanDescriptor by handing every call, with its arguments unchanged, to one descriptor
 * fixed at construction and returning its result as is, so a subclass overrides only the lookups
 * it alters. No other state is held and calls need no order.
 */
package ch.veltavan.ivy.beanvalidation.metadata;

import java.util.Set;

import javax.validation.metadata.BeanDescriptor;
import javax.validation.metadata.ConstraintDescriptor;
import javax.validation.metadata.ConstructorDescriptor;
import javax.validation.metadata.MethodDescriptor;
import javax.validation.metadata.MethodType;
import javax.validation.metadata.PropertyDescriptor;

/**
 * Forwards every call to the wrapped bean descriptor; subclasses override what they change.
 */
public class BeanDescriptorWrapper implements BeanDescriptor
{
  /**
   * Target of every call; the constructor does not check it and each method dereferences it, so it
   * must not be null.
   */
  private final BeanDescriptor original;

  public BeanDescriptorWrapper(BeanDescriptor original)
  {
    this.original = original;
  }

  @Override
  public boolean hasConstraints()
  {
    return original.hasConstraints();
  }

  @Override
  public Class<?> getElementClass()
  {
    return original.getElementClass();
  }

  @Override
  public Set<ConstraintDescriptor<?>> getConstraintDescriptors()
  {
    return original.getConstraintDescriptors();
  }

  @Override
  public ConstraintFinder findConstraints()
  {
    // Goes to the wrapped descriptor, so overriding getConstraintDescriptors here does not change
    // what this finder returns.
    return original.findConstraints();
  }

  @Override
  public boolean isBeanConstrained()
  {
    return original.isBeanConstrained();
  }

  @Override
  public PropertyDescriptor getConstraintsForProperty(String propertyName)
  {
    return original.getConstraintsForProperty(propertyName);
  }

  @Override
  public Set<PropertyDescriptor> getConstrainedProperties()
  {
    return original.getConstrainedProperties();
  }

  @Override
  public MethodDescriptor getConstraintsForMethod(String methodName, Class<?>... parameterTypes)
  {
    return original.getConstraintsForMethod(methodName, parameterTypes);
  }

  @Override
  public Set<MethodDescriptor> getConstrainedMethods(MethodType methodType, MethodType... methodTypes)
  {
    // The first type and the rest are forwarded apart, keeping the wrapped call's
    // required-first-argument form.
    return original.getConstrainedMethods(methodType, methodTypes);
  }

  @Override
  public ConstructorDescriptor getConstraintsForConstructor(Class<?>... parameterTypes)
  {
    return original.getConstraintsForConstructor(parameterTypes);
  }

  @Override
  public Set<ConstructorDescriptor> getConstrainedConstructors()
  {
    return original.getConstrainedConstructors();
  }
}
