/*
 * Base for script-visible fields: it stores the field's declared type next to the owner, name and
 * visibility kept by ClassMember, and leaves reading and writing to subclasses through get and
 * set. The two constructors differ in whether visibility and help text are given; without them the
 * field is hidden and has no description. Equality and hashing add the declared type on top of the
 * member identity from the superclass.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class IvyField extends ClassMember implements IIvyField
{
  /**
   * Declared script type of the field's value, set once by a constructor and returned by getType.
   */
  private IIvyClass<?> type;

  protected IvyField(IIvyClass<?> ownerType, String name,
          IIvyClass<?> _type, VisibilityLevel visibilityLevel, String helpText)
  {
    super(ownerType, name, visibilityLevel);
    type = _type;
    this.setDescription(helpText);
  }

  /**
   * Creates a HIDDEN field; setDescription is not called, so no help text is attached here.
   */
  protected IvyField(IIvyClass<?> ownerType, String name,
          IIvyClass<?> _type)
  {
    super(ownerType, name, VisibilityLevel.HIDDEN);
    type = _type;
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
    // Builds field javadoc from the inherited configuration, this field and its current
    // description.
    return HelpTextConfiguration.javadocForField(super.getHelpTextConfiguration(), this, getDescription());
  }
  
  @Override
  public String toString()
  {
    // For a field named count whose type is named Integer, this gives the visibility level, a
    // space, then count:Integer.
    StringBuilder sb = new StringBuilder();
    sb.append(getVisibilityLevel());
    sb.append(' ');
    sb.append(getName());
    sb.append(':');
    sb.append(getType().getName());
    return sb.toString();
  }

  @Override
  public abstract Object get(Object receiver) throws IvyScriptException;

  @Override
  public abstract void set(Object receiver, Object value) throws IvyScriptException;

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
    // Exact runtime class comparison, so two different IvyField subclasses are never equal even
    // with the same owner, name and type.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    IvyField other = (IvyField) obj;
    // Both the declared type and the superclass's equality must match.
    return new EqualsBuilder()
            .append(type, other.type)
            .appendSuper(super.equals(obj))
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Mixes in the same type and superclass state that equals compares, keeping equal fields' hash
    // codes equal.
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(type)
            .toHashCode();
  }
}
