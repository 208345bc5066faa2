/*
 * Defines IvyScript invalid marker values per type and recognizes them. Each marker is a fixed
 * instance checked by reference, so INVALID_INTEGER and DEFAULT_INTEGER both hold 0 yet only the
 * former is invalid. Registered IIvyInvalidValueProvider instances cover further types in
 * registration order.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to define the IvyScript invalid values
 */
public class IvyInvalidValues
{
  // distinct instances, since invalid values are recognized by identity
  public static final String INVALID_STRING = new String("");
  public static final Integer INVALID_INTEGER = new Integer(0);
  public static final Byte INVALID_BYTE = new Byte((byte)0);
  public static final Short INVALID_SHORT = new Short((short)0);
  public static final Long INVALID_LONG = new Long(0L);
  public static final Float INVALID_FLOAT = new Float(0.0F);
  public static final Double INVALID_DOUBLE = new Double(0.0);
  public static final BigInteger INVALID_BIG_INTEGER = new BigInteger("0");
  public static final BigDecimal INVALID_BIG_DECIMAL = new BigDecimal(0);
  /**
   * This is the same instance as INVALID_INTEGER, so the invalid Number is an Integer zero.
   */
  public static final Integer INVALID_NUMBER = INVALID_INTEGER;
  public static final Date INVALID_DATE = Date.INVALID;
  public static final DateTime INVALID_DATE_TIME = DateTime.INVALID;
  public static final Time INVALID_TIME = Time.INVALID;

  /**
   * Static and only ever appended to; every lookup consults it in registration order.
   */
  private static List<IIvyInvalidValueProvider> sProviders = new ArrayList<IIvyInvalidValueProvider>();

  private IvyInvalidValues()
  {
    // only static methods
  }

  public static void addInvalidValueProvider(IIvyInvalidValueProvider provider)
  {
    sProviders.add(provider);
  }

  public static boolean isInvalidValue(Object value)
  {
    // Unlike the default checks, null is never invalid.
    if (value == null)
    {
      return false;
    }
    else if (value instanceof String)
    {
      if (INVALID_STRING == value)
      {
        return true;
      }
    }
    else if (value instanceof Number)
    {
      // The match is by identity only, so Integer.valueOf(0) or any other zero is not invalid.
      if (value == INVALID_INTEGER ||
          value == INVALID_BIG_DECIMAL ||
          value == INVALID_BIG_INTEGER ||
          value == INVALID_LONG ||
          value == INVALID_DOUBLE ||
          value == INVALID_FLOAT ||
          value == INVALID_SHORT ||
          value == INVALID_BYTE)
      {
        return true;
      }
    }
    else if (value instanceof IIvyDataObject)
    {
      if (value == INVALID_DATE ||
          value == INVALID_DATE_TIME ||
          value == INVALID_TIME)
      {
        return true;
      }
    }
    else
    {
      // Reached only by values of no built-in kind, such as Boolean or Character, which have no
      // built-in invalid value.
      for (IIvyInvalidValueProvider provider : sProviders)
      {
        if (provider.isInvalidValue(value))
        {
          return true;
        }
      }
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  public static <T> T getInvalidValue(Class<T> clazz)
  {
    // A null class yields null without consulting the providers.
    if (clazz == null)
    {
      return null;
    }
    else if (clazz == String.class)
    {
      return (T)INVALID_STRING;
    }
    else if (Number.class.isAssignableFrom(clazz))
    {
      if (clazz == Number.class || clazz == Integer.class) return (T)INVALID_INTEGER;
      if (clazz == Byte.class) return (T)INVALID_BYTE;
      if (clazz == Short.class) return (T)INVALID_SHORT;
      if (clazz == Long.class) return (T)INVALID_LONG;
      if (clazz == Float.class) return (T)INVALID_FLOAT;
      if (clazz == Double.class) return (T)INVALID_DOUBLE;
      if (clazz == BigInteger.class) return (T)INVALID_BIG_INTEGER;
      if (clazz == BigDecimal.class) return (T)INVALID_BIG_DECIMAL;
    }
    else if (IIvyDataObject.class.isAssignableFrom(clazz))
    {
      // Among the ivy data objects, only Date, DateTime and Time have built-in invalid values.
      if (clazz == Date.class)
      {
        return (T)INVALID_DATE;
      }
      else if (clazz == DateTime.class)
      {
        return (T)INVALID_DATE_TIME;
      }
      else if (clazz == Time.class)
      {
        return (T)INVALID_TIME;
      }
    }

    // Reached by unlisted Number subclasses, unlisted ivy data object classes and all other
    // classes, Boolean included. The first non-null provider answer wins.
    for (IIvyInvalidValueProvider provider : sProviders)
    {
      T invalidValue = provider.getInvalidValue(clazz);
      if (invalidValue != null)
      {
        return invalidValue;
      }
    }
    // null when neither the built-ins nor any provider knows an invalid value.
    return null;
  }

}
