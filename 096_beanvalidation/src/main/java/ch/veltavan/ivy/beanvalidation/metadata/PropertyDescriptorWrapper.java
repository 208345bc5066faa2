/*
 * Implements PropertyDescriptor by delegating every method to one descriptor fixed at construction
 * and returning its results unchanged, so a subclass overrides only the property metadata it
 * alters.
 */
package ch.veltavan.ivy.beanvalidation.metadata;

import java.util.Set;

import javax.validation.metadata.ConstraintDescriptor;
import javax.validation.metadata.ContainerElementTypeDescriptor;
import javax.validation.metadata.GroupConversionDescriptor;
import javax.validation.metadata.PropertyDescriptor;

/**
 * Forwards every call to the wrapped property descriptor; subclasses override what they change.
 */
public class PropertyDescriptorWrapper implements PropertyDescriptor
{
  private final PropertyDescriptor original;

  public PropertyDescriptorWrapper(PropertyDescriptor original)
  {
    this.original = original;
  }

  @Override
  public String getPropertyName()
  {
    return original.getPropertyName();
  }

  @Override
  public boolean hasConstraints()
  {
    // Answered by the wrapped descriptor alone, not from getConstraintDescriptors of this object.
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
    // Comes from the wrapped descriptor, so an override of getConstraintDescriptors is not seen by
    // this finder.
    return original.findConstraints();
  }

  @Override
  public boolean isCascaded()
  {
    // Cascading and group conversions stay those of the wrapped property.
    return original.isCascaded();
  }

  @Override
  public Set<GroupConversionDescriptor> getGroupConversions()
  {
    return original.getGroupConversions();
  }

  @Override
  public Set<ContainerElementTypeDescriptor> getConstrainedContainerElementTypes()
  {
    return original.getConstrainedContainerElementTypes();
  }
}
