/*
 * Returns a reflective field that can be used for access: unchanged when its declaring class is
 * public, otherwise only after trySetAccessible succeeds, else logged with the owner type's name
 * and null.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class AccessibleJavaField
{
  private static final Logger LOGGER = Logger.getPackageLogger(AccessibleJavaField.class);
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
    // A null result tells the caller that access could not be granted.
    return null;
  }
}
