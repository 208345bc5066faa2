/*
 * Exposes a public Java field to scripts through reflection. get reads the field, and set first
 * casts the script value into the field's script type and then writes it. Reflection failures
 * become a field-not-found exception.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IvyJavaField extends IvyField
{
  private final Field field;

  public IvyJavaField(IIvyClass<?> ownerType, Field field, IIvyClass<?> type)
  {
    // No description is set for reflected fields.
    super(ownerType, field.getName(), type, null);
    this.field = field;
  }

  public Field getJavaField()
  {
    return this.field;
  }

  @Override
  public Object get(Object target) throws IvyScriptFieldNotFoundException
  {
    try
    {
      // Field.get ignores the target for a static field; for an instance field, a null target or
      // one of the wrong class ends up in the catch below.
      return this.field.get(target);
    }
    catch(Exception ex)
    {
      throw new IvyScriptFieldNotFoundException(target, this.getName());
    }
  }

  @Override
  public void set(Object target, Object value) throws IvyScriptCastException, IvyScriptFieldNotFoundException
  {
    try
    {
      // castInto runs before the write. Its cast exception is rethrown unchanged, while other
      // failures such as an access error are wrapped together with their cause.
      this.field.set(target, this.getType().castInto(value));
    }
    catch(IvyScriptCastException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      throw new IvyScriptFieldNotFoundException(target, this.getName(), ex);
    }
  }

  @Override
  public boolean isStatic()
  {
    return Modifier.isStatic(this.field.getModifiers());
  }

  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    if(obj == null)
    {
      return false;
    }
    if(this.getClass() != obj.getClass())
    {
      return false;
    }
    IvyJavaField other = (IvyJavaField)obj;
    // Two fields are equal only if they have the same runtime class and the same declaring Java
    // class, and the superclass also judges them equal.
    return new EqualsBuilder().append(this.field.getDeclaringClass(), other.field.getDeclaringClass()).appendSuper(
      super.equals(obj)).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Combines the same parts as equals, so equal fields get equal hash codes.
    return new HashCodeBuilder().appendSuper(super.hashCode()).append(this.field.getDeclaringClass()).toHashCode();
  }
}
