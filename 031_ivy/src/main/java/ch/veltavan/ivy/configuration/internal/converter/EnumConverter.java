/*
 * Converts text to a constant of a given enum type by calling its static valueOf reflectively on
 * the upper-cased text.
 */
package ch.veltavan.ivy.configuration.internal.converter;

import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class EnumConverter<T> implements PropertyConverter<T>
{
  private static final Logger LOGGER = Logger.getLogger(EnumConverter.class.getName());

  private final Class<T> enumType;
  private final Method factory;

  public EnumConverter(Class<T> enumType)
  {
    this.enumType = enumType;
    try
    {
      // The lookup is resolved once, in the constructor; it fails for types that declare no public
      // static valueOf(String).
      factory = enumType.getMethod("valueOf", String.class);
    }
    catch (NoSuchMethodException ex)
    {
      throw new RuntimeException("Enum " + enumType + " does not have a valueOf(String) method");
    }

  }

  @Override
  @SuppressWarnings("unchecked")
  public T convert(String value)
  {
    try
    {
      // "red" becomes "RED". An unknown name makes valueOf throw, invoke wraps that in
      // InvocationTargetException, and the result is null; null input throws NullPointerException.
      return (T) factory.invoke(null, value.toUpperCase(Locale.ENGLISH));
    }
    catch (InvocationTargetException | IllegalAccessException ex)
    {
      LOGGER.debug("Invalid enum value '" + value + "' for " + enumType.getName(), ex);
      return null;
    }
  }

}
