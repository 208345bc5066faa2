/*
 * Read-only Ivy script field backed by a reflected Java field, built by the container class
 * builder for non-public component fields. get reads the value reflectively, but only from
 * ULCContainer instances; set always refuses. Equality and hash code use the field name alone, so
 * a set keeps one entry per name.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptNoSetterForFieldException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyField;

import com.solvozo.base.application.ULCContainer;

import java.lang.reflect.Field;

class UlcContainerIvyField extends IvyField
{

  private Field field;

  UlcContainerIvyField(IIvyClass<?> ownerType, Field _field, IIvyClass<?> _type,
          VisibilityLevel visibility)
  {
    super(ownerType, _field.getName(), _type, visibility, null);
    // Needed so get can read private or protected fields reflectively.
    _field.setAccessible(true);
    field = _field;
  }

  @Override
  public Object get(Object object) throws IvyScriptFieldNotFoundException
  {
    if (object == null)
    {
      throw new IvyScriptFieldNotFoundException(null, getName());
    }
    // A non-container object is reported as a missing field rather than attempting the reflective
    // read.
    if (!(object instanceof ULCContainer))
    {
      throw new IvyScriptFieldNotFoundException(object, getName());
    }
    try
    {
      return field.get(object);
    }
    catch (Exception ex)
    {
      // Any reflective failure is wrapped with its cause under the same exception type.
      throw new IvyScriptFieldNotFoundException(object, getName(), ex);
    }
  }

  @Override
  public void set(Object object, Object value) throws IvyScriptNoSetterForFieldException
  {
    // No assignment is ever performed; every call throws.
    throw new IvyScriptNoSetterForFieldException(object, getName());
  }

  @Override
  public int hashCode()
  {
    return field.getName().hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof UlcContainerIvyField))
    {
      return false;
    }
    return field.getName().equals(((UlcContainerIvyField) obj).field.getName());
  }

}
