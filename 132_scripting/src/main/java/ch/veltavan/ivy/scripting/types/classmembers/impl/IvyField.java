package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base for instance fields: isStatic is false unless a subclass overrides it, and subclasses
 * supply the get and set access. Two fields are equal only when their type and the members
 * compared by the superclass match.
 */
public abstract class IvyField extends ClassMember implements IIvyField
{
  private final IIvyClass<?> type;

  protected IvyField(IIvyClass<?> ownerType, String name, IIvyClass<?> type, String description)
  {
    super(ownerType, name, Visibility.VISIBLE);
    this.type = type;
    setDescription(description);
  }

  @Override
  public IIvyClass<?> getType()
  {
    return type;
  }

  @Override
  public boolean isStatic()
  {
    return false;
  }

  @Override
  protected HelpTextConfiguration getHelpTextConfiguration()
  {
    return HelpTextConfiguration.javadocForField(super.getHelpTextConfiguration(), this, getDescription());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    IvyField other = (IvyField) obj;
    return new EqualsBuilder()
            .append(type, other.type)
            .appendSuper(super.equals(obj))
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(type)
            .toHashCode();
  }
}
