/*
 * Makes a reflected field usable: it returns the field as is when its declaring class is public,
 * otherwise tries trySetAccessible, and logs and returns null when both fail.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class AccessibleJavaField
{
  private final static Logger LOGGER = Logger.getPackageLogger(AccessibleJavaField.class);
  private final IIvyClass<?> type;
  private final Field field;

  AccessibleJavaField(IIvyClass<?> type, Field field)
  {
    this.type = type;
    this.field = field;
  }

  Field findOrTryToMake()
  {
    if (Modifier.isPublic(field.getDeclaringClass().getModifiers()))
    {
      return field;
    }
    if (field.trySetAccessible())
    {
      return field;
    }
    LOGGER.error("Cannot access field {0} in {1}", field, type.getName());
    return null;
  }
  
}
